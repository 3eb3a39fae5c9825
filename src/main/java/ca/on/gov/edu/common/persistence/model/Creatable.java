/*
 * Contract for recording who created a model and when; it declares setters only.
 */
package ca.on.gov.edu.common.persistence.model;

import java.util.Date;

public interface Creatable {

    public void setCreatedBy(String loggedinusername);

    public void setCreatedDate(Date currentdate);
}
