package ca.on.gov.edu.common.util.diff;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A generic implementation of SimpleDiff algorithm It's used for checking difference ordinal objects -- e.g.
 * List<String>,List<Integer>,List<Data>. It's a complimentary implementation for
 * {@link ca.on.gov.edu.common.util.diff.Diff Diff},which is a diff algorithm focus on difference of properties of object
 * 
 * 
 * This implementation is well suitabled for comparing difference of ordinal objects, e.g. :
 * 
 * String s = "123456";
 * 
 * String s2 ="123457";
 * 
 * Types of results could be expected: <br>
 * (1).<br>
 * Position=5,Old=6,New=7.
 * 
 * 
 * Clients should implement Comparator interface, and pass to compute different algorithm.
 * 
 * 
 */
public class SimpleDiff<T>
{
	/**
	 * This is the nested SimpleDiff.Comparator, not java.util.Comparator.
	 */
	private Comparator<T> comparator;

	public SimpleDiff(Comparator<T> comparator)
	{
		this.comparator = comparator;
	}

	/**
	 * If there is any value equality is failed on any attributes, NEW change record will be added to change info list and return.
	 * 
	 * 
	 * @param changes
	 * @return
	 */
	public List<ChangeInfo<T>> computeDiffs(List<T> changes)
	{

		// diff list
		List<ChangeInfo<T>> diffList = new ArrayList<ChangeInfo<T>>();

		// left object
		T left = null;

		// right object
		T right = null;

		// iterator of changes
		Iterator<T> it = changes.iterator();

		if (it.hasNext())
		{
			left = it.next();
		}

		while (it.hasNext())
		{
			right = it.next();

			// The newer element is passed first. For example, [a, b, c] gives computeDiff(b, a)
			// then computeDiff(c, b). A null result adds nothing, and an empty or one-element list
			// returns an empty list.
			List<ChangeInfo<T>> diffs = comparator.computeDiff(right, left);

			if (diffs != null)
			{
				diffList.addAll(diffs);
			}

			// move pivot pointer to next
			left = right;
			right = null;
		}

		return diffList;
	}

	/**
	 * Helper for comparator implementations. It returns null when both values are null or equal,
	 * so ("x", "x") gives null and (null, "x") gives a change carrying the given metadata.
	 */
	public static <T> ChangeInfo<T> diff(Class<T> klass, String fieldName, Object oldValue, Object newValue, String actionCode, String modifedBy, Date modifiedDate)
	{

		ChangeInfo<T> changeInfo = null;

		if (oldValue == null && newValue == null)
		{
			return changeInfo;
		}

		changeInfo = null;

		if (oldValue != null && newValue != null)
		{
			if (!oldValue.equals(newValue))
			{
				changeInfo = new ChangeInfo<T>(klass, fieldName, oldValue, newValue);
			}
		} else
		{
			changeInfo = new ChangeInfo<T>(klass, fieldName, oldValue, newValue);
		}

		if (changeInfo != null)
		{
			changeInfo.setActionCode(actionCode);

			changeInfo.setModifiedBy(modifedBy);

			changeInfo.setModifiedDate(modifiedDate);

		}
		return changeInfo;
	}

	/**
	 * Generic comparator ,which will be used for setting up compute diff routine by pre-defined comparison rules
	 * 
	 * 
	 */
	public interface Comparator<T>
	{
		public List<ChangeInfo<T>> computeDiff(T newValue, T oldValue);
	}

}
