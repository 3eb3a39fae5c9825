package ca.on.gov.edu.common.util.diff;

import java.util.Date;

/**
 * One change found by {@link Diff} or {@link SimpleDiff}: a field of an object of type T with its
 * old and new values, and who made it, when and with which action code. A creation entry has no
 * field.
 * 
 * @param <T>
 */
public class ChangeInfo<T>
{
	private Class<T> clz;

	private String fieldName;

	private Object oldValue;

	private Object newValue;

	private String actionCode;

	private String modifiedBy;

	private Date modifiedDate;

	public ChangeInfo(Class<T> clz)
	{
		this.clz = clz;
	}

	public ChangeInfo(Class<T> clz, String fieldName, Object oldValue, Object newValue)
	{
		this.clz = clz;
		this.fieldName = fieldName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Class<T> getClz()
	{
		return clz;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public Object getOldValue()
	{
		return oldValue;
	}

	public Object getNewValue()
	{
		return newValue;
	}

	public String getActionCode()
	{
		return actionCode;
	}

	public void setActionCode(String actionCode)
	{
		this.actionCode = actionCode;
	}

	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public Date getModifiedDate()
	{
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}
}
