/*
 * Finds the newest launcher jar among a locally cached copy and fixed remote URLs, and loads the
 * GUI class from it. load_latest_class first refreshes the cache by downloading to a temporary
 * file and renaming it over the cached jar, then opens an isolated class loader per candidate,
 * reads each one's version by reflection and keeps the loader with the best version, storing it on
 * disk when it came from a remote URL. createUIClass then instantiates that class and calls
 * createGUI reflectively, or uses the built-in EnforcerGUI when nothing was picked or reflection
 * fails, so load_latest_class must run first.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.applet.AppletLauncher;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.net.CustomRemoteFile;
import com.jalnovel.bcm.net.RemoteFile;

import java.awt.Container;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.Map;

public class LatestApplicationLoader
{
	URLClassLoader m_ucl;
	/**
	 * Stays null unless a candidate jar is picked; createUIClass checks it to choose the
	 * reflective path.
	 */
	Class m_ui_class = null;
	
	final static String UIClass = "com.jalnovel.bcm.applet.AppletLauncher$EnforcerGUI";
	final static String VersionClass = "com.jalnovel.bcm.application.ApplicationLauncher.Version";

	public Object m_gui;
	
	/**
	 * Class loader used per candidate jar; its getPermissions grants AllPermission to everything
	 * it defines.
	 */
	class EnforcerJarClassLoader extends URLClassLoader
	{
	    private URL url;  
	   
	    public EnforcerJarClassLoader(URL url)
	    {
	        super(new URL[] {url});
	        this.url = url;
	    }
	    
	  public EnforcerJarClassLoader(String url) throws MalformedURLException
	    {
	        // Wraps the location as "jar:<url>!/", so classes resolve from the root of that
	        // archive.
	        super(new URL[] {new URL("jar", "", url + "!/") });
	        this.url = new URL("jar", "", url + "!/");  
	    }
	    
	   public EnforcerJarClassLoader(URL[] urls) {
		   super(urls);
		}

	   public EnforcerJarClassLoader(URL[] urls, ClassLoader parent) {
		   super(urls,parent);
		   System.out.println(parent);
		}
	   
	   public EnforcerJarClassLoader(URL[] urls, ClassLoader parent,
				URLStreamHandlerFactory factory) {
			super(urls, parent, factory);
		}
	   
	   /*
	    * Grants all permissions to the classes loaded by this loader.
	    */
	   protected PermissionCollection getPermissions(CodeSource codesource) {
		   // Every class from this loader gets a collection holding AllPermission, whatever its
		   // code source.
		   Permissions p= new Permissions();

	       p.add(new AllPermission());  
	       
	       return  p;
	   }
	}

	/**
	 * Remote candidates, checked after the cached jar in array order.
	 */
	final static String LAUNCHER_URLS[] =
	{
		"http://www.vendor.example/support/tools/bcm/Enforcer.jar" ,
		"http://bcm.mirror.example/Enforcer.jar"	
	};
	
	public String get_version(URLClassLoader loader){
		// Returned when the Version class or its version() method is missing or fails, so such a
		// candidate is compared as "0.0".
		String version = "0.0";
		try {
			Class launcher_class = loader.loadClass(VersionClass);
			
			if(launcher_class!=null)
				version = ((String) launcher_class.getMethod("version",new Class[0]).invoke(null,new Object[0])).toString();
			
		}catch(Exception e ){
		}
		
		return version;
	}
	
	public boolean store_on_disk(URL url){
		// Writes to the cache path with progress discarded by NullProgress; the boolean result is
		// the download's success flag.
		return RemoteFile.download(url,local_enforcer_cache(),new IoProgress.NullProgress());
	}
	
	public String local_enforcer_cache(){
		// For example a cache of "/tmp/c" gives "/tmp/c/Enforcer.jar" on Unix.
		return  ApplicationOptions.get().cache() + File.separator + "Enforcer.jar";
	}
	
	public boolean load_latest_class(URL base_url){
		CustomRemoteFile.RequestParameters rp = new CustomRemoteFile.RequestParameters();
		// The update host, its port and fallback are settings, so a run can point them elsewhere.
		rp.m_host = System.getProperty("launcher.update.host", "vendor.example"); 
		// Integer.getInteger yields 80 when the property is absent or not an integer.
		rp.m_port = Integer.getInteger("launcher.update.port", 80);
		rp.m_filename = new String("/support/tools/bcm/Enforcer.jar"); 
		CustomRemoteFile crf = new CustomRemoteFile(rp);
		boolean trying = true;
		// The loop ends on success or on any error other than UnknownHostException, which switches
		// to the fallback host and tries again.
		while(trying){
				try{
				    crf.getFile(false, local_enforcer_cache()+".tmp");
				    // Only a whole download replaces the cached launcher jar.
				    File cached = new File(local_enforcer_cache());
				    // The old jar is removed first because File.renameTo is not guaranteed to
				    // replace an existing file.
				    cached.delete();
				    new File(local_enforcer_cache()+".tmp").renameTo(cached);
				    trying = false;
				}catch(UnknownHostException e){
					// Retry with the fallback address
					rp.m_host = System.getProperty("launcher.update.fallback", "203.0.113.44"); 
					Log.log(e);
				}catch(Exception e){
					Log.log(e);
					trying = false;
				}
		}
		
		Version version = new Version();
		
		// Slot 0 holds the cached jar as a file URL and the remote URLs follow, so with two remote
		// entries the array has three.
		String urls[] = new String[1+LAUNCHER_URLS.length];
		try{
			int start_loc = 0;
			urls[start_loc] = (new File(local_enforcer_cache())).toURI().toURL().toString();
			for( int i=0; i < LAUNCHER_URLS.length;i++){
				urls[start_loc+i+1] = LAUNCHER_URLS[i];
			}
		}catch(MalformedURLException e){
			// If no file URL can be formed, only the remote candidates are checked.
			urls = LAUNCHER_URLS;
		}
		
		
		EnforcerJarClassLoader pick = null;
		// Candidates are measured against the running launcher's version and then against each
		// later pick, so the loader kept at the end holds the best version seen.
		String current_version = Version.version();
		
		for( int i = 0 ; i < urls.length;i++)
		{
			try{
				EnforcerJarClassLoader ucl;
					// A null parent makes each loader resolve classes only from its jar and the
					// bootstrap loader, so get_version reads that jar's own Version class.
					ucl = new EnforcerJarClassLoader(new URL[] { new URL(urls[i])} ,(ClassLoader) null);
										
				String update_version = get_version(ucl);
				
				if( version.compare(current_version,update_version) > 0 )
				{
					current_version = update_version;
					
					// Index 0 is already the cache, so only a remote winner is stored on disk.
					if(i!=0){
						store_on_disk(new URL(urls[i]));
					}
					// A superseded pick is closed here and losing candidates are closed at once,
					// leaving just one loader open.
					if( pick != null )
						pick.close();
					pick = ucl;
				}		
				else
					ucl.close();
			}catch(Exception e){
			}
		}		
	try{
			// This loader stays open because m_ui_class and the GUI it creates depend on it.
			m_ucl  = pick;

			// With no pick, the jar beside base_url is cached for a later run and m_ui_class stays
			// null.
			if( m_ucl != null )
				m_ui_class = m_ucl.loadClass(UIClass);
			else
				store_on_disk(new URL(base_url,"Enforcer.jar"));
			
		}catch(Exception e ){
		}
		// The result is true whether or not a newer class was loaded.
		return true;
	}
	
	public void createUIClass(URL u,Container c){
		// A null map selects the createGUI overload taking only a URL and a Container.
		createUIClass(null,u,c);
	}

	public void createUIClass(Map<String,String> runtime_params,URL u,Container c){
		if(m_ui_class != null){
			try{
				// Needs a public no-argument constructor in the loaded class.
				m_gui = m_ui_class.getConstructor().newInstance();
			
				// Whether a parameter map was given decides which createGUI signature is looked
				// up.
				if(runtime_params == null)
					m_gui.getClass().getMethod("createGUI",
						new Class[] { URL.class,Container.class})
						.invoke(m_gui, new Object[] {u, c});
				else
					m_gui.getClass().getMethod("createGUI",
						new Class[] { Map.class,URL.class,Container.class})
						.invoke(m_gui, new Object[] {runtime_params, u, c});

				// Reached only on success; any reflective failure is logged and falls through to
				// the built-in GUI.
				return;
			}catch(Exception e ){
				Log.log(e);
			}
		}
		// Built-in class from this launcher's own classpath, used when no newer jar was picked or
		// the reflective call failed.
		AppletLauncher.EnforcerGUI gui = new AppletLauncher.EnforcerGUI();
		m_gui = gui;
		
		if(runtime_params == null)
			gui.createGUI(u,c);
		else
			gui.createGUI(runtime_params,u,c);
	}
}
