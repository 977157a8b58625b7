package SyvaZo;

import java.io.File;

/**
 * <p>Class containing common odette codes for the ODETTE OFTP protocol</p>
 */
class OdetteCodes {
	
	// Fundamental Code ///////////////////////////////////////////////////
	
	public static String formatMonth(int monthValue) {
		// Two-digit month text: 3 gives "03", 11 gives "11", and anything outside 1..12 gives
		// "99".
		if   (( monthValue  < 1) || ( monthValue  > 12)) return "99";
		else if (( monthValue  >= 1) && ( monthValue  <= 9)) return "0" + monthValue;
		else if (( monthValue >= 10) && ( monthValue  <= 12)) return ""  + monthValue;
		else return "99";
	}
	
	/**
	 * A non-empty attached message always overrides the code table. Unknown codes get the same
	 * text as code 99.
	 */
	public static String abortMessage(int abortCode, String attachedMessage) {			
		// Attached message available?
		if(attachedMessage != null && attachedMessage.length() > 0) return attachedMessage;
		
		// If no attached message, use the default message for the code.
		switch(abortCode) {
			case  1: return "Command not recognised.";
			case  2: return "Protocol violation.";           
			case  3: return "User code not known.";          
			case  4: return "Invalid password.";             
			case  5: return "Local site emergency close down.";   
			case  6: return "Command contained invalid data.";          
			case  7: return "Exchange Buffer size error.";       
			case  8: return "Resources not available.";     
			case  9: return "Time out.";                           
			case 10: return "Mode or capabilities incompatible.";
			case 11: return "Invalid challenge response.";            
			case 12: return "Secure authentication requirements incompatible.";  
			case 99: return "Unspecified Abort code.";  
		}
		return "Unspecified Abort code.";
	}
	
	/**
	 * Days 1..31 are formatted, so 5 gives "05" and 15 gives "15". Every other value gives "99".
	 */
	public static String formatDay(int dayValue) {
		try {
			if (( dayValue  >= 1) && ( dayValue  <= 9)) return "0" + dayValue;
			else if (( dayValue  >= 10) && ( dayValue  <= 31)) return ""  + dayValue;
			else return "99";			
		}
		catch(Exception e) {
			return "99";
		}
	}
	
	/**
	 * <p>Parse the file error code  </p>
	 * @param ErrorText
	 * @return String
	 */
	public static String parseCode(String ErrorText) {
		// Null or empty input is treated as code 99, and non-numeric text is returned unchanged.
		// For example, "13" gives "Duplicate file." and "abc" gives "abc".
		if ( ErrorText == null || ErrorText.length() ==  0 ) ErrorText = "99";
		try {
			return fileErrorText(Integer.parseInt( ErrorText ));
		}
		catch(Exception e) {
			return ErrorText;
		}
	}
	
	/**
	 * @param code
	 * @return String
	 */
	public static String fileErrorText(int code) {    
		// Known codes are 1..6, 10..20 and 99; any other code gives an empty string.
		switch(code) {
			case   1 : return "Invalid filename.";              
			case   2 : return "Invalid destination.";           
			case   3 : return "Invalid origin.";                
			case   4 : return "Storage record format not supported.";
			case   5 : return "Maximum record length not supported.";
			case   6 : return "File size is too big.";              
			case  10 : return "Invalid record count.";                                
			case  11 : return "Invalid byte count.";                                  
			case  12 : return "Access method failure.";                               
			case  13 : return "Duplicate file.";            
			case  14 : return "File direction refused."; 
			case  15 : return "Cipher suite not supported.";
			case  16 : return "Encrypted file not allowed."; 	
			case  17 : return "Unencrypted file not allowed."; 
			case  18 : return "Compression not allowed."; 
			case  19 : return "Signed file not allowed."; 
			case  20 : return "Unsigned file not allowed."; 
			case  99 : return "Unspecified reason.";       
			default  : return "";                                                     
		}
	}
	
	/**
	 * Same table as fileErrorText, plus codes 21..23.
	 */
	public static String extendedFileErrorText(int code) {    
		switch(code) {
			case   1 : return "Invalid filename.";              
			case   2 : return "Invalid destination.";           
			case   3 : return "Invalid origin.";                
			case   4 : return "Storage record format not supported.";
			case   5 : return "Maximum record length not supported.";
			case   6 : return "File size is too big.";              
			case  10 : return "Invalid record count.";                                
			case  11 : return "Invalid byte count.";                                  
			case  12 : return "Access method failure.";                               
			case  13 : return "Duplicate file.";            
			case  14 : return "File direction refused."; 
			case  15 : return "Cipher suite not supported.";
			case  16 : return "Encrypted file not allowed."; 	
			case  17 : return "Unencrypted file not allowed."; 
			case  18 : return "Compression not allowed."; 
			case  19 : return "Signed file not allowed."; 
			case  20 : return "Unsigned file not allowed.";
			case  21 : return "Invalid file signature."; 
			case  22 : return "File decryption failure."; 
			case  23 : return "File decompression failure."; 
			case  99 : return "Unspecified reason.";       
			default  : return "";                                                     
		}
	}

	/* ODETTE (Reason)
	Invalid password                 =  4
	Unspecified/unknown reason       =  9
	User code not known              =  3
	Invalid file name                = 11
	Invalid passthrough destination  = 12
	Invalid origin                   = 13
	Invalid storage record format    = 14
	Maximum record length not supported = 15
	File size too big                = 16
	Invalid record count             = 20        
	Invalid byte count               = 21
	Access method failure            = 22
	Duplicate file                   = 23
	File direction refused           = 24
	Cipher suite not supported       = 25 
	Encrypted file transfer not allowed = 26
	Unencrypted file transfer not allowed = 27
	File compression not allowed     = 28
	Signed file transfer not allowed = 29  
	Unsigned file transfer not allowed = 30  
	Invalid end-to-end signature     = 31
	File decompression failure       = 32 
	File decryption failure          = 33
	File processing failure          = 34
	Not delivered to recipient       = 35
	Not acknowledged by recipient    = 36
	Transmission stopped by operator = 50
	File size incompatible with recipient's protocol version = 90
	*/
	public static String reasonText(int reason) {
		// Unlike the file error tables, an unknown reason gives text that includes the number. For
		// example, 7 gives "Unknown reason(7)".
		switch(reason) {
			case  3 : return "User code not known";                                
			case  4 : return "Invalid password";                                   
			case  9 : return "Unspecified reason";                                   
			case 11 : return "Invalid file name";                                  
			case 12 : return "Invalid destination";                                   
			case 13 : return "Invalid origin";                                  
			case 14 : return "Invalid storage record format.";       			
			case 15 : return "Maximum record length not supported.";
			case 16 : return "File size too big.";
			case 20 : return "Invalid record count.";                                
			case 21 : return "Invalid byte count.";                                   
			case 22 : return "Access method failure.";                                  
			case 23 : return "Duplicate file.";                                  
			case 24 : return "File direction refused.";                                 
			case 25 : return "Cipher suite not supported."; 			 
			case 26 : return "Encrypted file not allowed."; 			  
			case 27 : return "Unencrypted file not allowed."; 			 
			case 28 : return "Compression not allowed.";
    		case 29 : return "Signed file not allowed.";                                   
    		case 30 : return "Unsigned file not allowed";
    		case 31 : return "File signature not valid.";                                   
    		case 32 : return "File decompression failed."; 
    		case 33 : return "File decryption failed.";
    		case 34 : return "File processing failed.";
    		case 35 : return "Not delivered to recipient.";
    		case 36 : return "Not acknowledged by recipient.";
    		case 50 : return "Transmission stopped by the operator.";
    		case 90 : return "File size incompatible with recipient's protocol version.";
    		case 99 : return "Unspecified reason.";  
    		default : return "Unknown reason(" + reason + ")";
		}
	}
	
	/* ODETTE Certificate Operation Code	 
	ODETTE_CERTIFICATE_REQUEST =  0;
	ODETTE_CERTIFICATE_REPLACE =  1;
	ODETTE_CERTIFICATE_DELIVER =  2;
	*/
	public static int certificateOperation(String opCode) {
		// The match is exact and case-sensitive, and anything else returns -1. A null opCode
		// throws NullPointerException.
		if(opCode.equals("ODETTE_CERTIFICATE_REQUEST"))  return 0; // REQUEST
		if(opCode.equals("ODETTE_CERTIFICATE_REPLACE"))  return 1; // REPLACE
		if(opCode.equals("ODETTE_CERTIFICATE_DELIVER"))  return 2; // DELIVER
		return -1;        
	}

	/**
	 * Unknown values fall back to their decimal text, for example 66 gives "66".
	 */
	public static String commandName ( int commandValue ) {
		String commandString = "" + commandValue;
		switch ( commandValue ) {
			case 50: commandString = "SFPA (Start File Positive Answer)";    	 break;
			case 51: commandString = "SFNA (Start File Negative Answer)";        break; 
			case 52: commandString = "EFPA (End File Positive Answer)";    		 break;
			case 53: commandString = "EFNA (End File Negative Answer)";          break; 			
			case 65: commandString = "AUCH (Authentication Challenge)";  		 break;
			case 67: commandString = "CDT (Set Credit)";  						 break;  
			case 68: commandString = "DATA (Data Exchange Buffer)";			  	 break;   
			case 69: commandString = "EERP (End to End Response)";             	 break;         
			case 70: commandString = "ESID (End Session)";            			 break; 
			case 72: commandString = "SFID (Start File)";  						 break; 
			case 73: commandString = "SSRM (Start Session Ready Message)";  	 break;    	         
			case 74: commandString = "SECD (Security Change Direction)";  		 break;
			case 78: commandString = "NERP (Negative End Response)";  			 break; 
			case 80: commandString = "RTR (Ready To Receive)";  				 break; 
			case 82: commandString = "CD (Change Direction)";  					 break; 
			case 83: commandString = "AURP (Authentication Response)";  		 break; 
			case 84: commandString = "EFID (End File)";  						 break;    
			case 88: commandString = "SSID (Start Session)";    			     break;			  
		}
		return commandString;
	}

	/**
	 * Returns a path, not an open file. A file is created to obtain a name, moved as requested,
	 * then deleted. Callers sharing mapTableLock run this one at a time.
	 */
	public static String createTempFile(String directory, String fileName, Object mapTableLock) throws BitStreamException {
		
		synchronized(mapTableLock)
		{
			File tmp = TempFileManager.getInstance().createFile();  // create processing file
			 
			// A failed move deletes the temporary file and throws code 304.
			if(directory.length() > 0)
			{
				File target = new File(PathUtil.combine(directory, tmp.getName()));
				
				if(!FileUtil.rename(tmp, target))
				{
					tmp.delete();	
					throw new BitStreamException(304, "Failed to create the temporary file \"" + target.getName() + "\" in the directory \"" + directory + "\".");
				}
				tmp = target;
			}
		
			if(fileName.length() > 0)
			{
				// Only the last path segment of fileName is used, so any directory part in it is
				// dropped.
				fileName = new File(fileName).getName();
				
				File target = new File(PathUtil.combine(tmp.getParent(), fileName));
				// An existing target is removed only when no directory was given; a failed delete
				// is ignored and left to the rename.
				if(directory.length() == 0 && target.exists()) //target file already exists
				{
					try
					{
						target.delete(); //delete the file that exists.		
					}
					catch(Exception e)
					{
						//may be unable to delete
					}
				}
				if(!FileUtil.rename(tmp, target))
				{
					tmp.delete();
					throw new BitStreamException(304, "Failed to create the temporary file \"" + target.getName() + "\" in the directory \"" + directory + "\".");
				}
				tmp = target;
			}	
			
			// Store path of processing file.
			String fileNameToCache = tmp.getAbsolutePath();	
			// The file itself is deleted; only its path survives.
			tmp.delete();
		
			// Without a fileName, the current time in milliseconds is appended to the path, so two
			// calls with an empty name produce different paths.
			if(fileName.length() > 0)
				return fileNameToCache; //we'll keep the tmp file's name
			else
				return fileNameToCache + System.currentTimeMillis();
		}
	}

	/**
	 * Adjust the TransferBufferSize to the legal values.
	 * 
	 * @param turbulenceLevel Turbulence level.
	 * @param isLastFile Whether is last file inside the current stream.
	 * @param transferBufferSize TransferBufferSize suggested by the connection configuration. 
	 * @return Adjusted TransferBufferSize.
	 */
	public static int adjustBufferSize(int turbulenceLevel, boolean isLastFile, int transferBufferSize) {
		// A result of 0 means no limit. Examples: (1, false, 8192) gives 0, (2, true, 8192) gives
		// 0, (2, false, 0) gives 4096, (2, false, 8192) gives 8192, and (4, false, 0) gives 0.
		if ( turbulenceLevel == 0 || turbulenceLevel == 1 ) {
			// For turbulence 0 or 1, TransferBufferSize is not used.
			return 0;
		} else {
			// For turbulence 2 or 3, TransferBufferSize is used.
			if ( isLastFile ) {
				// For last file in the stream, TransferBufferSize is unlimited.
				return 0;
			} else if ( ( turbulenceLevel == 2 || turbulenceLevel == 3 ) && transferBufferSize == 0 ) {
				// For non-last file in the stream with unlimited transfer buffer size, use 4096.
				return 4096;
			}
		}

		// For other legal transfer buffer size, use the transfer buffer size as-is.
		return transferBufferSize;
	}

	/**
	 * The result of delete is ignored, so a file that cannot be removed goes unreported.
	 */
	public static void deleteQuietly(String fileName) {
		try {
			new File(fileName).delete();
		} catch(Exception e) {
			return;
		}
	}
	
}
