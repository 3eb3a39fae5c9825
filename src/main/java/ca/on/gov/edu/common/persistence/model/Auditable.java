/*
 * Contract for models that record who last changed them and when, through paired setters and
 * getters.
 */
package ca.on.gov.edu.common.persistence.model;

import java.util.Date;

public interface Auditable {

    public void setLastModifiedBy(String loggedinusername);

    public void setLastModifiedDate(Date currentdate);

    public String getLastModifiedBy();

    public Date getLastModifiedDate();
}
