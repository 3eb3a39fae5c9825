/*
 * Abstract base that adds both audit interfaces to the serializable model; concrete subclasses
 * must still supply Auditable's last-modified setters and getters.
 */
package ca.on.gov.edu.common.persistence.model;

import java.util.Date;

public abstract class AbstractAuditablePersistenceModel extends AbstractPersistenceModel
    implements
    Auditable, Creatable {

  private static final long serialVersionUID = -572287342062872454L;

  @Override
  public void setCreatedBy(String createdBy) {

  }

  @Override
  public void setCreatedDate(Date createdDate) {

  }
}
