/*
 * Holds one process-wide PDF document opened through the native interface, keeping its
 * file-access, document and per-page integer handles, where 0 means none. open loads the document
 * and, through CountPages, sizes the pageHandles array. That array must exist before GetPageSize
 * or getPageBitmap is called. Pages are loaded and parsed lazily the first time their size or a
 * bitmap is requested. close releases the page handles first, then the document, then the file
 * access. Most entry points are synchronized on the single instance.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.Exception.toBeContinuedException;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.StringUtils;

public class PdfContainer {

	private static String TAG = "pdfContainer";

	/**
	 * Stays true until close has released an opened document; finalize uses it to decide whether
	 * to call close.
	 */
	private boolean cleanUpFlag = true;

	private int fileAccessHandle = 0;

	private int docHandle = 0;

	private int pageCount = 0;
	
	private boolean pdfDocumentOpened = false;
	
	private String pdfPath;
	
	/**
	 * Allocated by CountPages with one slot per page; a 0 slot means that page is not loaded yet.
	 */
	private int[] pageHandles;

	 /**
	  * Sets up the native memory block once, when the singleton is created; a memoryException from
	  * it is caught without logging.
	  */
	 private PdfContainer() {
	 	super();
	    try 
	    {
			nativeInterface.InitMemoryBlock();
		} 
	    catch (memoryException e) 
	    {
		}	 	
	 }
	 

	 /**
	  * The holder class is initialised on the first getInstance call, and the JVM runs that
	  * initialisation only once.
	  */
	 private static class PdfContainerHolder {
		 private static PdfContainer sInstance = new PdfContainer();
	 }

	 public static PdfContainer getInstance() {
		 return PdfContainerHolder.sInstance;
	 }

	 /**
	  * Opens the document, closing a previously opened one with another path.
	  */
	 public synchronized void open(String filePath) 
	 {
		// Reopening the same path does nothing; a different path closes the current document
		// before the new one is loaded.
		if (pdfDocumentOpened && !StringUtils.isNullOrEmpty(pdfPath))
		{
			if (!pdfPath.equals(filePath))
				close();
		}
		
		if (!pdfDocumentOpened)
		{
			pdfPath = filePath;
			try {
				// File access must exist before LoadDocument; if it cannot be created, open
				// returns with no document loaded.
				fileAccessHandle = nativeInterface.InitFileAccess();
		    } catch (memoryException e) {
		    	this.postToLog(e.getMessage());
		    	return;
		    }
	
		    try 
		    {
		    	docHandle = nativeInterface.LoadDocument(filePath, null, fileAccessHandle);
		    	pdfDocumentOpened = true;
		    	// Caches the page count and allocates pageHandles, which page requests rely on.
		    	CountPages();
		    }  
		    catch (memoryException e) 
		    {
		    	// On a memory failure the file access is released and its handle reset to 0.
		    	nativeInterface.DestroyFileAccess(fileAccessHandle);
		    	this.fileAccessHandle = 0;
		    	this.postToLog(e.getMessage());
		    }
		    catch (Exception e) 
		    {
		    	/**
		    	 * need to clean up because pdf was not loaded
		    	 */	    
	            nativeInterface.DestroyFileAccess(fileAccessHandle);
	            this.docHandle = 0;
	            this.fileAccessHandle = 0;
	            this.postToLog(e.getMessage());
		    }
		    
			
		}

	 }
	 
	 private void InitPage(int index)
	 {		
		try {
			pageHandles[index] = nativeInterface.LoadPage(docHandle, index);
		} catch (memoryException e) {
			this.postToLog(e.getMessage());
		} catch (parameterException e) {
			this.postToLog(e.getMessage());
		}	

		// Parsing runs only when LoadPage returned a handle; failures are logged and the handle
		// stays in the array.
		if (pageHandles[index] != 0)
		{
			try {
				nativeInterface.ParsePage(pageHandles[index]);
			} catch (memoryException e) {
				this.postToLog(e.getMessage());
			} catch (parameterException e) {	
				this.postToLog(e.getMessage());
			} catch (statusException e) {	
				this.postToLog(e.getMessage());
			} catch (toBeContinuedException e) {	
				this.postToLog(e.getMessage());
			}
		}
	 }

	 @Override
	 protected void finalize() {
	 	
	 	if (cleanUpFlag)
	 	{
	         this.close();	
	 	}
	 	
	 }

	 private void RenderPage(int page, Bitmap bm, int sourceX, int sourceY, float scaleX, float scaleY, int pageWidth, int pageHeight) 
	   {
	   	try {
	   		nativeInterface.RenderPageToBitmap(bm, pageHandles[page], sourceX, sourceY, scaleX, scaleY,pageWidth,pageHeight);
	   	} catch (memoryException e) {
	   		this.postToLog(e.getMessage());      
	       } catch (parameterException e) {
	           this.postToLog(e.getMessage());
	       }	   	

	   }              
	  
	    private void postToLog(String msg) {
	 		Log.v(TAG,msg);
	 	}

	 public synchronized void close() 
	 {
		 if (pdfDocumentOpened)
		 {
			this.pageCount = 0;
			this.pdfPath = null;
			this.pdfDocumentOpened = false;
			
			for (int i = 0; i < pageHandles.length; i++) {
				// Only positive handles are closed; 0 slots were never loaded.
				if (pageHandles[i] > 0)
				{
					try
					{
						nativeInterface.ClosePage(pageHandles[i]);
					} catch (parameterException exc) {
					}
				}
			}	    
		
			// The document closes before its file access is destroyed, because CloseDocument takes
			// both handles.
			if ((fileAccessHandle != 0) && (docHandle != 0)) 
		    {
				try {
					nativeInterface.CloseDocument(fileAccessHandle, docHandle);
					docHandle = 0;
				} catch (parameterException e) {
					e.printStackTrace();
				}
		    }
			
		    if (fileAccessHandle != 0) {
		    	nativeInterface.DestroyFileAccess(fileAccessHandle);
		    	fileAccessHandle = 0;
		    }
	
			cleanUpFlag = false;
		 }
	 }
	 
	 public boolean isValid() 
	 {
		 return (fileAccessHandle != 0) && (docHandle != 0);
	 }

	 /**
	 * @return int the page count, cached after the first native query
	 */
	 public int CountPages() {
		 int nPages = 0;
		 // A cached count of 0 is treated as unknown, so the native call and the array allocation
		 // repeat; e.g. a first result of 12 is reused on later calls.
		 if (this.pageCount != 0) {
			nPages = pageCount;
		 } else if (docHandle != 0) {
			pageCount = nativeInterface.CountPages(docHandle);
			pageHandles = new int[pageCount];
			nPages = pageCount;
		}

		return nPages;
	}   

	public synchronized Constants.Size GetPageSize(int page) 
	{
		Constants.Size pageSize = null;	
		if (pageHandles[page] == 0)
		{
			InitPage(page);
		}
	
	
			try {
				// Each native size is integer-divided by 100 before use, e.g. 61200 becomes 612; a
				// parameterException leaves the result null.
				pageSize = new Constants.Size(nativeInterface.GetPageSizeX(pageHandles[page]) / 100, nativeInterface.GetPageSizeY(pageHandles[page]) / 100);
			} catch (parameterException e) {
				e.printStackTrace();
			}

	
		return pageSize;
	}    

	public synchronized Bitmap getPageBitmap(int page, int sourceX, int sourceY, int displayWidth, int displayHeight,
			float scaleX, float scaleY) throws Exception
	{
		if (pageHandles[page] == 0)
		{
			InitPage(page);
		}

		try {
			// The bitmap is created first, so a page without a usable size yields a blank bitmap
			// of the requested size rather than null.
			Bitmap bm = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
			Constants.Size pageSize = GetPageSize(page);
			// Page size may be unavailable when the page could not be loaded
			if (pageSize != null && pageSize.width > 0 && pageSize.height > 0)
			{
				RenderPage(page, bm, sourceX, sourceY, scaleX, scaleY, (int) pageSize.width, (int) pageSize.height);
			}
			return bm;
		} catch (IllegalArgumentException e) {
			// Bitmap.createBitmap throws IllegalArgumentException for non-positive dimensions; it
			// is rethrown wrapped in a checked Exception.
			throw new Exception(e);
		}
	}

   public synchronized void resetMemory()
   {
		   // Replaces the native memory block with a fresh one; a memoryException on
		   // re-initialisation is caught without logging.
		   nativeInterface.DestroyMemoryBlock();
           
		      try 
		      {
				nativeInterface.InitMemoryBlock();
			} 
		      catch (memoryException e) 
		      {
				}
	      
   }
               
}
