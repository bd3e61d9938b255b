/*
 * Carries an int type code alongside the message, so callers can branch on the kind of port
 * failure. One constructor reads the type from a fixed-width tag at the start of the message and
 * strips it. Another takes the type directly, and the no-argument form leaves the default.
 * getExceptionType returns whichever code was set.
 */
package com.elvomex.jpos.JNativePort;

/**
 * Specialized Exception class for JNativeCommonPort Classes.
 */
public class JNativeSharedPortException extends Exception {

  /**
   * Defaults to 0, NATIVE_FN_CALL_FAILURE, when no tag matches or the no-argument constructor is
   * used.
   */
  private int    exceptionType;

  /** Constants denoting exception sub-types*/
  public static final int	NATIVE_FN_CALL_FAILURE           = 0;
  /**
   * JNativeSharedPort throws this for a port name with no known prefix.
   */
  public static final int	PRINTER_TYPE_NOT_SUPPORTED       = 1;
  public static final int	DEVICE_CONNECTION_CLOSED         = 2;
  public static final int	CAN_NOT_OPEN_DEVICE              = 3;
  public static final int	JNI_FAULT                        = 4;
  public static final int	TOO_MANY_PORTS_ALREADY_OPENED    = 5;
  public static final int	UNSUPPORTED_OPERATION            = 6;
  /**
   * JNativeSharedPort throws this when a port name is reused with different settings.
   */
  public static final int	PORT_SETTINGS_MALFORMED          = 7;
  public static final int	COMM_FAILURE                     = 8;
  public static final int	PORT_NOT_OPENED                  = 9;
  /**
   * This code and the next have no tag, so only the two-argument constructor can set them.
   */
  public static final int	NATIVE_LIBRARY_LOAD_FAILURE      = 10;
  public static final int 	OS_TYPE_NOT_SUPPORTED            = 11;
  
  /**
   * Equals the length of every tag, each padded with spaces to the 29 characters of
   * TOO_MANY_PORTS_ALREADY_OPENED.
   */
  private static final int		TAG_LENGTH						= 29;		
  public static final String 	TAG__NATIVE_FN_CALL_FAILURE           = "NATIVE_FN_CALL_FAILURE       ";
  public static final String 	TAG__PRINTER_TYPE_NOT_SUPPORTED       = "PRINTER_TYPE_NOT_SUPPORTED   ";
  public static final String 	TAG__DEVICE_CONNECTION_CLOSED         = "DEVICE_CONNECTION_CLOSED     ";
  public static final String 	TAG__CAN_NOT_OPEN_DEVICE              = "CAN_NOT_OPEN_DEVICE          ";
  public static final String 	TAG__JNI_FAULT                        = "JNI_FAULT                    ";
  public static final String 	TAG__TOO_MANY_PORTS_ALREADY_OPENED    = "TOO_MANY_PORTS_ALREADY_OPENED";
  public static final String 	TAG__UNSUPPORTED_OPERATION            = "UNSUPPORTED_OPERATION        ";
  public static final String 	TAG__PORT_SETTINGS_MALFORMED          = "PORT_SETTINGS_MALFORMED      ";
  public static final String 	TAG__COMM_FAILURE                     = "COMM_FAILURE                 " ;
  public static final String 	TAG__PORT_NOT_OPENED                  = "PORT_NOT_OPENED              " ;
  
  /**
   * Creates an exception without a detail message.
   */
  public JNativeSharedPortException() { }
  
  /**
   * Constructs a new exception from a tagged message; the leading tag
   * selects the exception type and is stripped from the message.
   *
   * @param errorMessage the error message for this exception
   */
  public JNativeSharedPortException( String errorMessage )
  {
	 // A message shorter than 29 characters throws StringIndexOutOfBoundsException, and a null
	 // message throws NullPointerException. Example: "COMM_FAILURE" plus 17 spaces plus "timeout"
	 // yields the message "timeout".
	 super( errorMessage.substring(TAG_LENGTH) );
	 // The tag is matched on the full original string, so that example sets the type to
	 // COMM_FAILURE, 8.
	 if (errorMessage.startsWith(TAG__NATIVE_FN_CALL_FAILURE))
		exceptionType = NATIVE_FN_CALL_FAILURE;
	 else if (errorMessage.startsWith(TAG__PRINTER_TYPE_NOT_SUPPORTED))
		exceptionType = PRINTER_TYPE_NOT_SUPPORTED;
	 else if (errorMessage.startsWith(TAG__DEVICE_CONNECTION_CLOSED))
		exceptionType = DEVICE_CONNECTION_CLOSED;
	 else if (errorMessage.startsWith(TAG__CAN_NOT_OPEN_DEVICE))
		exceptionType = CAN_NOT_OPEN_DEVICE;
	 else if (errorMessage.startsWith(TAG__JNI_FAULT))
		exceptionType = JNI_FAULT;
	 else if (errorMessage.startsWith(TAG__TOO_MANY_PORTS_ALREADY_OPENED))
		exceptionType = TOO_MANY_PORTS_ALREADY_OPENED;
	 else if (errorMessage.startsWith(TAG__UNSUPPORTED_OPERATION))
		exceptionType = UNSUPPORTED_OPERATION;
	 else if (errorMessage.startsWith(TAG__PORT_SETTINGS_MALFORMED))
		exceptionType = PORT_SETTINGS_MALFORMED;
	 else if (errorMessage.startsWith(TAG__COMM_FAILURE))
	 	exceptionType = COMM_FAILURE;
	 else if (errorMessage.startsWith(TAG__PORT_NOT_OPENED))
	 	exceptionType = PORT_NOT_OPENED;
  }
  
  /**
   * Constructs a new exception with a detail message.
   * @param errMsg the error message for this exception
   * @param type exception type
   */
  public JNativeSharedPortException( String errMsg, int type )
  {
	 super( errMsg );
	 // The type is stored as given, without a range check.
	 exceptionType = type;

  }
 
  public int getExceptionType()
  {
  	return exceptionType;
  }  
    
}
