/*
 * Model carrying a string error code; setting that code also sets the base code to -2.
 */
package netlib.model;

public class ErrorModel extends BaseModel{

	private static final long serialVersionUID = -3811968776603261088L;
	
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		super.setCode(-2);
	}
}
