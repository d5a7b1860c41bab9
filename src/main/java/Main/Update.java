package Main;

import GUI.StartFrame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Update
{
	private static String downloadSite;
	
	/**
	 * Checks the server for a newer MeroX version
	 * @return 	 0 = UpToDate
	 * 			 1 = New Version
	 * @throws IOException
	 */
	public static int check() throws IOException
	{
		StringBuilder result = new StringBuilder("");
		   
		// read version control file of MeroX
		URL url = new URL("https://www.update-server.example/MeroX.version");
		URLConnection con = url.openConnection();
		
		// read content of file
		InputStream is =con.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		// The first line of the version file is the server version and the second is the download
		// site.
		String version = br.readLine();
		downloadSite = br.readLine();		
		while ((line = br.readLine()) != null) result.append(line + ";");
		br.close();
		
		// checking for new version
		String[] serverVersion = version.split("\\.");
		String[] thisVersion = StartFrame.getVersion().split("\\.");	
		try
		{
			// Weights the parts as major*1000000 + minor*1000 + patch, so "2.1.3" gives 2001003. A
			// non-numeric part returns 0, while fewer than three parts throw to the caller.
			int thisNumber = Integer.parseInt(thisVersion[0])*1000000+Integer.parseInt(thisVersion[1])*1000+Integer.parseInt(thisVersion[2]);
			int serverNumber = Integer.parseInt(serverVersion[0])*1000000+Integer.parseInt(serverVersion[1])*1000+Integer.parseInt(serverVersion[2]);
			if(thisNumber >= serverNumber)
		       return 0;
			else 
		       return 1;
		}
		catch(NumberFormatException nfe)
		{
			return 0;
		}
	}
	
	/**
	 * Returns true only when version1 is strictly higher than version2. Any parse failure,
	 * including fewer than three parts, also returns true.
	 */
	public static boolean isNewer(String version1, String version2)
	{
		// checking for new version
		String[] serverVersion = version2.split("\\.");
		String[] thisVersion = version1.split("\\.");	
		try
		{
			int thisNumber = Integer.parseInt(thisVersion[0])*1000000+Integer.parseInt(thisVersion[1])*1000+Integer.parseInt(thisVersion[2]);
			int serverNumber = Integer.parseInt(serverVersion[0])*1000000+Integer.parseInt(serverVersion[1])*1000+Integer.parseInt(serverVersion[2]);
			if(thisNumber <= serverNumber)
		       return false;
			else 
		       return true;
		}
		catch(Exception nfe)
		{
			return true;
		}
	}
	
	/**
	 * Stays null until check() has read the version file.
	 */
	public static String getDownloadSite()
	{
		return downloadSite;
	}
}
