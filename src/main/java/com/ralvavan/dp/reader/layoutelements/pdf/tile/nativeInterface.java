/*
 * Declares the static native entry points of the PDF engine, which refers to each file access,
 * document and page by an int handle that callers store and pass back. PdfContainer calls them in
 * this order: InitMemoryBlock, InitFileAccess, LoadDocument, CountPages, then LoadPage and
 * ParsePage per page. After that, the page size and RenderPageToBitmap calls can be made. Cleanup
 * runs ClosePage, CloseDocument and DestroyFileAccess. Failures are reported as checked exceptions
 * of the types imported here.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.errorException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.fileAccessException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.formatException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.passwordException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.toBeContinuedException;

public class nativeInterface {


	 public static native void InitMemoryBlock() throws memoryException;
	 
	 public static native void DestroyMemoryBlock();
	   
	 public static native int  InitFileAccess()  throws memoryException;
	 
	 public static native void DestroyFileAccess(int fileAccessHandle);
	 
	 /**
	  * PdfContainer passes a null password; every exception type here makes it release the file
	  * access.
	  */
	 public static native int LoadDocument(String name, String password, int fileAccessHandle)
	 throws errorException, fileAccessException, formatException, memoryException, parameterException, passwordException;
	 
	 public static native void CloseDocument(int fileAccessHandle, int pdfDocument) throws parameterException;
	 
	 /**
	  * Returns the page count for a document handle without declaring any checked exception.
	  */
	 public static native int CountPages(int pdfDocument);
	 
	 public static native int LoadPage(int pdfDocument, int index) 
     throws memoryException, parameterException;
	 
	 public static native void ParsePage(int pdfPage)  
     throws memoryException,  
            parameterException,  		
            statusException,        
            toBeContinuedException; 
	        	

	 public static native void ClosePage(int pdfPage) throws parameterException;
	  
	   /**
	    * Draws the page into the caller's bitmap; PdfContainer passes the page size from
	    * GetPageSizeX and GetPageSizeY, divided by 100.
	    */
	   public static native void RenderPageToBitmap(
	   Bitmap bitmap, 
	   int pdfPage, 
	   int sourceX, 
	   int sourceY, 
	   float scaleX, 
	   float scaleY,
	   int pageSizeX,
	   int pageSizeY)
	   throws 
	   memoryException,  
	   parameterException;

	 /**
	  * The raw values PdfContainer divides by 100 when it builds a page size.
	  */
	 public static native int  GetPageSizeX(int pdfPage)
	 throws parameterException;
	 
	 public static native int  GetPageSizeY(int pdfPage) 
	 throws parameterException;
	  
	 /**
	  * The private constructor leaves the class usable only through its static methods.
	  */
	 private nativeInterface() {
	}
}
