/*
 * Handles GET requests by passing the fileName request parameter to the DataConverterEngine
 * singleton's Convert and then redirecting the client to the converted file under /download/files/
 * on this server's own local address and port. Any failure during conversion or redirect is logged
 * and answered with HTTP 500.
 */
package org;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetFileServlet  extends HttpServlet {
	
	public java.util.HashMap requestMap = new java.util.HashMap();

	private static final long serialVersionUID = 1L;
	
	static Logger logger = Logger.getLogger("GetFileServlet");
	
	public  void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException { 
	}
	
	public  void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException { 		
		
		String orgFile = null;
		String terFile = null;
		String fileName = null;
		String wavFileName = null;
		
		logger.debug("Remote IP : " + request.getRemoteAddr());
		fileName= request.getParameter("fileName");
		try
		{
			logger.debug("Request accepted");
			// Conversion and redirect run only when a fileName parameter was sent; without one,
			// nothing is written to the response.
			if((orgFile!=null) || (terFile!=null) || (fileName!=null))
			{
				wavFileName = DataConverterEngine.getInstance().Convert(fileName);
				logger.debug("waveFileName = " + wavFileName);
				
				String downloadLink="http://";
				downloadLink+=request.getLocalAddr();
				if(request.getLocalPort()!=80)
				{
					downloadLink+=":";
					downloadLink+=request.getLocalPort();
				}
				logger.debug("DownloadLink : ");
				downloadLink+="/download/files/";
				downloadLink+=wavFileName;
				logger.debug(downloadLink);
				response.sendRedirect(downloadLink);
			}
		}
		catch(Exception ex)
		{
			// Catches exceptions thrown by Convert as well as failures while building the link or
			// redirecting.
			logger.fatal("Exception: ", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
