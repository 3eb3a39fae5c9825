/*
 * Abstract serializable base for persistence models, whose toString lists their fields by
 * reflection.
 */
package ca.on.gov.edu.common.persistence.model;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractPersistenceModel implements Serializable {

	private static final long serialVersionUID = -8910989664194075071L;

	@Override
	public String toString() {
		// Reflection runs on the runtime class, so subclass fields appear in the output too.
		return ToStringBuilder.reflectionToString(this);
	}
}
