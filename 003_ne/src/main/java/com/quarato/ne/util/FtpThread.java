/*
 * Downloads one slice of a remote FTP file into the matching place in a local file, so several
 * instances with different indexes can fill one file in parallel. Each instance takes its
 * FTPClient, paths, index and slice length from the FtpThreadInfo given to the constructor. index
 * times step serves as both the FTP restart offset and the local write position. After step bytes
 * or the end of the stream, it closes both streams and calls completePendingCommand to finish the
 * transfer.
 */
package com.quarato.ne.util;

import com.quarato.ne.bean.FtpThreadInfo;
import com.quarato.ne.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.Logger;

/**
 * 用于实现多线程下载
 */
public class FtpThread implements Runnable {
    private static Logger log = LogUtil.getLog(); 
    private FtpThreadInfo ftpThreadInfo=null;

    public FtpThread(FtpThreadInfo ftpThreadInfo){
    	
    	this.ftpThreadInfo=ftpThreadInfo;
    	
    }

    @Override
    public  void run(){
    	
    	try
         {
    		long index=ftpThreadInfo.getIndex();
    		
    		long step=ftpThreadInfo.getStep();
    		//线程下载起点
    		long offset=index*step;
    		
    		File localFile = new File(ftpThreadInfo.getLocal());
            // "rw" mode keeps bytes written by other slices, and the seek places this slice at its
            // offset; index 2 with step 1000 writes from byte 2000.
            RandomAccessFile out = new RandomAccessFile(localFile,"rw");
            out.seek(offset);
            FTPClient ftp=ftpThreadInfo.getFtp();
            ftp.setRestartOffset(offset);
            // Turning the UTF-8 bytes into ISO-8859-1 characters sends the path's raw UTF-8 bytes
            // over the control connection unchanged.
            InputStream in=ftp.retrieveFileStream(new String(ftpThreadInfo.getRemote().getBytes("utf-8"),"iso-8859-1"));
            // A refused REST or RETR gives no stream.
            if (in == null) {
                out.close();
                throw new IOException(ftp.getReplyString());
            }
         
            byte[] bytes = new byte[1024];
            int c;
            //线程已下载的
            int readSize=0;
            // Reads no further than this thread's part, so it stops at exactly step bytes.
            while((c = in.read(bytes, 0, (int) Math.min(bytes.length, step - readSize))) != -1){

                out.write(bytes,0,c);
                
                readSize+=c;
                //读取自己线程下载的大小
                if(readSize == step){
                	break;
                }
            }
                    
            in.close();
            
            out.close();
            
            ftp.completePendingCommand();
    
        }catch (IOException e)
        {
        	
        	log.error("FtpThread : IOException", e);
        }
    	
    }
        
   
}
