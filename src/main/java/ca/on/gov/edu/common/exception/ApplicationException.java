package ca.on.gov.edu.common.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of business exception.
 *
 */
public class ApplicationException extends Exception {

    /**
     * Checked, unlike the SystemException subclasses, so callers must declare or catch it.
     */
    private static final long serialVersionUID = 6669493338121246923L;
    
    /**
     * Consist multiple error.
     */
    protected List<ApplicationError> codeList = new ArrayList<ApplicationError>();

    /**
     * @return Returns the codeList.
     */
    public List<ApplicationError> getCodeList() {
        // The live list is returned, not a copy; subclasses such as OptimisticLockException add
        // their error to it in the constructor.
        return codeList;
    }

    /**
     * @param codeList The codeList to set.
     */
    public void setCodeList(List<ApplicationError> codeList) {
        this.codeList = codeList;
    }
}
