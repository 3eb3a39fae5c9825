/*
 * Abstract base for key models; it only inherits serialization and the reflective toString.
 */
package ca.on.gov.edu.common.persistence.model;

public abstract class AbstractPersistenceKey extends AbstractPersistenceModel {

  private static final long serialVersionUID = 798353475246519355L;

}
