/*
 * Builds, configures and starts an embedded Apache FtpServer for tests, reading the address, port,
 * user name and password through PropertyUtil's system section. start returns the running server
 * so that a caller, such as a test class, can stop it later. main starts a server for manual use
 * and then blocks the main thread.
 */
package com.quarato.ne.util;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Launcher for Apache FtpServer (which has no plain main of its own) at ftpServer / ftpPort with
 * ftpUser / ftpPassword of system.properties, serving the folder given as the first argument.
 */
public class FtpTestServer {

	public static FtpServer start(String home) throws Exception {
		PropertyUtil system = PropertyUtil.getInstance("system");
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress(system.getValue("system", "ftpServer"));
		listenerFactory.setPort(Integer.parseInt(system.getValue("system", "ftpPort")));
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Active mode stays enabled, and passive connections use ports 50000 to 50100 on the
		// configured address, so both transfer modes can be tested against one listener.
		data.setActiveEnabled(true);
		data.setPassiveAddress(system.getValue("system", "ftpServer"));
		data.setPassivePorts("50000-50100");
		listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		serverFactory.addListener("default", listenerFactory.createListener());

		PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
		// Passwords are kept in clear text so the plain value from the properties matches at
		// login.
		userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = userManagerFactory.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(system.getValue("system", "ftpUser"));
		user.setPassword(system.getValue("system", "ftpPassword"));
		user.setHomeDirectory(new File(home).getAbsolutePath());
		// WritePermission is the only authority granted, which lets the user make write requests
		// such as uploads and mkdir under the home folder.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		userManager.save(user);
		serverFactory.setUserManager(userManager);

		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args[0]);
		System.out.println("FTP server serving " + args[0] + "; stop it with Ctrl-C");
		// Joining the current thread never completes, which keeps the JVM and the server alive
		// until the process is stopped.
		Thread.currentThread().join();
	}
}
