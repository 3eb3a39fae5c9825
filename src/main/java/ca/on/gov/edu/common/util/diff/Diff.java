package ca.on.gov.edu.common.util.diff;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.util.ReflectionUtils;

	/**
	 * Two same objects cannot pass to compare, e.g : Diff<Object> diff =new Diff<Object>(Object.class, "field", "modifiedBy", "modifiedDate", null); List l =diff.compare(obj, obj); the result will be an empty List.
	 * 
	 * 
	 * @param <T>
	 */
	public class Diff<T>
	{
		/**
		 * Filled on the first compare from the runtime class of that call's first argument, then
		 * reused. A Diff instance should therefore only see one concrete class, and fields
		 * declared in superclasses are not compared.
		 */
		private List<Field> fields;

		private Set<String> excludedFieldSet;

		private Field fieldActionCode;

		private Field fieldModifiedBy;

		private Field fieldModifiedDate;

		private Class<T> clz;

		/**
		 * Constructor ---using when auditing single object e.g.modifiying one single object.
		 * 
		 * 
		 * @param actionCodeFieldName
		 *            name of action code property or null if there isn't action code property like Object -- without IActionCode interface.
		 * @param modifiedByFieldName
		 *            name of modifiedBy property
		 * @param modifiedDateFieldName
		 *            name of modifiedDate property
		 * @param excludedFieldNames
		 *            names of properties which would like to exclude from comparison
		 */
		public Diff(Class<T> clz, String actionCodeFieldName, String modifiedByFieldName, String modifiedDateFieldName, String[] excludedFieldNames)
		{
			// 1.assigned class for generic type runtime checking.
			this.clz = clz;

			// 2.initialize excluded properties,
			// modifiedBy, modifiedDate and action code fields are always
			// excluded
			excludedFieldSet = new HashSet<String>();

			if (excludedFieldNames != null && excludedFieldNames.length != 0)
			{
				for (String fName : excludedFieldNames)
				{
					excludedFieldSet.add(fName);
				}
			}

			// These fields are always excluded, so they never show up as changes, only as metadata
			// on each change.
			excludedFieldSet.add(modifiedByFieldName);
			excludedFieldSet.add(modifiedDateFieldName);

			// 3.if there is an action code field, all audits must have action
			// code.
			if (actionCodeFieldName != null)
			{
				excludedFieldSet.add(actionCodeFieldName);

				// findField returns null for an unknown name, so a wrong field name fails in this
				// constructor with NullPointerException.
				fieldActionCode = ReflectionUtils.findField(clz, actionCodeFieldName);

				fieldActionCode.setAccessible(true);
			}

			// 4.identify modifiedBy field
			fieldModifiedBy = ReflectionUtils.findField(clz, modifiedByFieldName);

			fieldModifiedBy.setAccessible(true);

			// 5.identify modifiedDate field
			fieldModifiedDate = ReflectionUtils.findField(clz, modifiedDateFieldName);

			fieldModifiedDate.setAccessible(true);

		}

		/**
		 * Compares consecutive pairs with the newer object passed first. For example, [a, b, c]
		 * gives compare(b, a) then compare(c, b). An empty list returns an empty log.
		 */
		public List<ChangeInfo<T>> computeDiff(List<T> auditObjects, String unifiedActionCode)
		{

			// 1.change info list for return
			List<ChangeInfo<T>> changeLog = new ArrayList<ChangeInfo<T>>();

			// 2.identify left object and right object
			T left = null;
			T right = null;

			// fetch first object
			Iterator<T> it = auditObjects.iterator();
			if (it.hasNext())
			{
				left = it.next();
			}

			// fetch following objects, sequence changes audit. e.g.
			// original->a->a2-->a3-->.....->an
			while (it.hasNext())
			{
				// keep moving pointer
				right = it.next();

				// compute diff list between left and right
				List<ChangeInfo<T>> diffs = compare(right, left);

				// if there are changes then add to change log
				if (diffs != null)
				{
					changeLog.addAll(diffs);
				}

				// move pointers to next
				left = right;
				right = null;
			}

			// as long as audit list don't contain any objects,
			// also can generate an creation object
			if (left != null)
			{
				// actionCode==null means this type object has no action code
				// notion
				if (fieldActionCode != null && unifiedActionCode != null)
				{
					// auditted object has no creation audit
					// then generate a audit as creation of this object
					String actionCode = (String) ReflectionUtils.getField(fieldActionCode, left);

					// only for given creation action code
					if (unifiedActionCode.equals(actionCode))
					{

						ChangeInfo<T> ci = new ChangeInfo<T>(clz);

						ci.setActionCode((String) ReflectionUtils.getField(fieldActionCode, left));

						ci.setModifiedBy((String) ReflectionUtils.getField(fieldModifiedBy, left));

						ci.setModifiedDate((Date) ReflectionUtils.getField(fieldModifiedDate, left));

						changeLog.add(ci);
					}
				}
			}

			return changeLog;
		}

		/**
		 * 
		 * 
		 * 
		 * @param left
		 *            可以作为锚对象的left变更对象
		 * @param right
		 *            被锚对象right
		 * @return List
		 */
		public List<ChangeInfo<T>> compare(T left, T right)
		{

			List<ChangeInfo<T>> changeInfos = new ArrayList<ChangeInfo<T>>();

			// Only identity short-cuts; distinct but equal objects are still compared field by
			// field.
			if (left == right)
			{
				return changeInfos;
			}

			// cache fields for comparison
			if (fields == null)
			{
				fields = constructCachedFields(left, excludedFieldSet);
			}

			// ---------MAIN----------

			// fieldValue of left object
			Object fieldLeftVal = null;

			// fieldValue of right object
			Object fieldRightVal = null;

			ChangeInfo<T> changeLogInfo = null;

			for (final Field field : fields)
			{
				// retrieve value from field
				fieldLeftVal = ReflectionUtils.getField(field, left);

				fieldRightVal = ReflectionUtils.getField(field, right);

				// both field values are null, then don't care difference
				if (fieldLeftVal == null && fieldRightVal == null)
				{
					// A field that is null on both sides counts as unchanged.
					continue;
				} else
				{
					changeLogInfo = null;

					// both values are not null
					if (fieldLeftVal != null && fieldRightVal != null)
					{

						// Values are compared with equals, so types without their own equals
						// compare by identity.
						if (!fieldLeftVal.equals(fieldRightVal))
						{
							changeLogInfo = new ChangeInfo<T>(clz, field.getName(), fieldLeftVal, fieldRightVal);
						}
					} else
					{
						// A value on only one side is always a change. The first argument's value
						// goes first, as in the branch above.
						changeLogInfo = new ChangeInfo<T>(clz, field.getName(), fieldLeftVal, fieldRightVal);
					}
				}

				if (changeLogInfo != null)
				{
					// 1.if there is an action code field for changes, then set
					// action code
					// 2.if right object is in deleted status with soft delete
					// (not physical deletion)
					// then bad new :( detect his life lost action code
					if (fieldActionCode != null)
					{
						// The action code, modifiedBy and modifiedDate are always read from the
						// second argument.
						changeLogInfo.setActionCode((String) ReflectionUtils.getField(fieldActionCode, right));
					}

					changeLogInfo.setModifiedBy((String) ReflectionUtils.getField(fieldModifiedBy, right));

					changeLogInfo.setModifiedDate((Date) ReflectionUtils.getField(fieldModifiedDate, right));

					changeInfos.add(changeLogInfo);
				}
			}

			return changeInfos;

		}

		// collects the declared fields that are not excluded, sorted by name
		private List<Field> constructCachedFields(T changeSetCommand, Set<String> excludedFields)
		{
			// Uses getDeclaredFields, so static fields are included. Their values are shared by
			// both objects, so they never differ.
			Field[] fields = changeSetCommand.getClass().getDeclaredFields();

			List<Field> tempFields = new ArrayList<Field>();

			for (Field field : fields)
			{

				field.setAccessible(true);

				if (!excludedFields.contains(field.getName()))
				{
					tempFields.add(field);
				}
			}

			// sort field
			Collections.sort(tempFields, new Comparator<Field>()
			{

				@Override
				public int compare(Field field, Field field2)
				{
					return field.getName().compareTo(field2.getName());
				}
			});

			return tempFields;

		}

	}
