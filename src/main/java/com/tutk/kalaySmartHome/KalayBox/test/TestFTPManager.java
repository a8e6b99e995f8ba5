/*
 * Wraps one Apache Commons Net FTPClient for connecting, logging in, changing directory, and
 * moving a single file in either direction. ftpConnect must run first because it creates the
 * client that every other method uses, and a later call replaces it. Transfers stream data in
 * 1024-byte chunks, log progress when the percent reached is a multiple of ten, then call
 * completePendingCommand to read the server's transfer reply. Errors are caught and logged, not
 * thrown, so outcomes show in the log or a boolean return.
 */
package com.tutk.kalaySmartHome.KalayBox.test;

import com.tutk.Logger.Glog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Help make download and upload easier for you.
 */
public class TestFTPManager {

    private String TAG = "TestFTPManager";
    /**
     * Created by ftpConnect and shared by all the other methods.
     */
    private FTPClient mFTPClient = null;
    
    public TestFTPManager() {

    }
    
    /**
     * Connect to FTP Server
     * @param host Host IP 
     * @param username login username
     * @param password login password
     * @param port server port
     */
    public void ftpConnect(String host, String username, String password, int port)
    {
        try {
            // Control encoding is set before connect so it applies to the commands and paths sent
            // on the control connection.
            mFTPClient = new FTPClient();
            mFTPClient.setControlEncoding("utf-8");
            mFTPClient.connect(host, port);
            int replyCode = mFTPClient.getReplyCode(); //그리고 return code를 받느다
               
            // Login, file type and passive mode are set only after a positive reply. Otherwise the
            // client is disconnected.
            if(FTPReply.isPositiveCompletion(replyCode)) //code가 성공했을때 다음으로 넘어감.
            {
                if (!mFTPClient.login(username, password)) {
                    Glog.D(TAG, "Error: could not login to host " + host);
                    mFTPClient.disconnect();
                    return;
                }
                // Binary type keeps file bytes unchanged in transfer; passive mode makes the
                // client open the data connections to the server.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                Glog.I(TAG, "connected!!");
            } else {
                mFTPClient.disconnect();
            }
        } catch (Exception e) {
            Glog.D(TAG, "Error: could not connect to host " + host);
            // The nested try ignores errors from disconnecting a client that may never have
            // connected.
            try { mFTPClient.disconnect(); } catch (Exception ignored) { }
        }
    }
    
    /**
     * Disconnect to FTP Server
     */
    public boolean ftpDisconnect() {
        try {
            // If ftpConnect was never called the client is null, the call throws, and the method
            // returns false.
            mFTPClient.logout();
            mFTPClient.disconnect();
        } catch (Exception e) {
            Glog.D(TAG, "Error occurred while disconnecting from ftp server.");
            return false;
        }
        return true;
    }
    
    public void ftpDownload(String srcFilePath, String desFilePath) {
        FileOutputStream fos = null;
        InputStream in = null;
        try {
            // Only the first listing entry is read; its size sets the scale for progress logging.
            FTPFile[] ftpfiles = mFTPClient.listFiles(srcFilePath);
            Glog.I(TAG, ""+ftpfiles[0].getName());
            long totalsize = ftpfiles[0].getSize();
            long transsize = 0;
            long printsize = 0;
            // unit is one percent of the size, so transsize/unit is the percent done. Example:
            // 102400 bytes gives unit 1024, each full 1024-byte chunk adds one percent, and logs
            // appear at 10, 20, up to 100.
            long unit      = totalsize/100;
            fos = new FileOutputStream(desFilePath);
            in = mFTPClient.retrieveFileStream(srcFilePath);
            int readsize = 1024;
            byte[] buffer = new byte[readsize];
            while((readsize = in.read(buffer))!=-1)
            {
                fos.write(buffer, 0, readsize);
                transsize += readsize;
                // files under 100 bytes have no progress unit
                if(unit > 0 && transsize/unit!=printsize)
                {
                    printsize = transsize/unit;
                    if(printsize%10==0)
                        Glog.I(TAG, "process = "+printsize);
                }
            }
            fos.flush();
            fos.close();
            in.close();
            // Called after the stream is closed; it reads the server's final reply for the
            // transfer, and its result decides the success or failure log.
            boolean isDone = mFTPClient.completePendingCommand();
            if(isDone)
                Glog.I(TAG, "DOWNLOAD SUC!!!");
            else
                Glog.I(TAG, "DOWNLOAD FAILLLL");                 
        } catch (Exception e) {
            Glog.D(TAG, "download failed");
        } finally {
            // On success the streams are already closed; closing again here covers the path where
            // an exception skipped the closes above.
            closeQuietly(in);
            closeQuietly(fos);
        }
    }
    
    /**
     * Enter Directory
     * @param directory_path
     * @return Boolean 
     */
    public boolean ftpChangeDirectory(String directory_path) {
        try {
            // Returns the server's answer to the change, or false when an exception is thrown.
            return mFTPClient.changeWorkingDirectory(directory_path);
        } catch (Exception e) {
            Glog.D(TAG, "Error: could not change directory to " + directory_path);
            return false;
        }
    }

    /**
     * Logs a failed close instead of throwing, so cleanup in a finally block cannot raise a new
     * exception.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) return;
        try { c.close(); } catch (Exception e) { Glog.D(TAG, "close failed"); }
    }

    public void ftpUpload(String srcFilePath, String desFileName, String desDirectory) {

        RandomAccessFile raf = null;
        try {
            File localfile = new File(srcFilePath);
            long lFileSize = localfile.length();
            // start is 0, so the seek below makes the upload begin at the first byte.
            long start = 0;
            
            raf = new RandomAccessFile(localfile, "r");
            int len = 1024;
            byte[] buf = new byte[len];
            long trasize = 0;
            long printsize = 0;
            // Same percent scale as the download: one unit is a hundredth of the local file
            // length.
            long unit = lFileSize/100;
                
            raf.seek(start);
            // Replaces any remote file of that name. The directory and file name are joined with
            // a "/".
            OutputStream os = mFTPClient.storeFileStream(desDirectory + "/" + desFileName);
            while ((len = raf.read(buf)) != -1) {
                os.write(buf, 0, len);
                trasize += len;
                // files under 100 bytes have no progress unit
                if(unit > 0 && trasize/unit!=printsize)
                {
                    printsize = trasize/unit;
                    if(printsize%10==0)
                        Glog.I(TAG, "process = "+printsize);
                }
            }
            os.flush();
            os.close();
            raf.close();
            // Reads the server's reply for the stored file after the output stream is closed; the
            // result picks which log line is written.
            boolean isDone = mFTPClient.completePendingCommand();
                
            if(isDone)
                Glog.I(TAG, "UPLOAD SUC!!!");
            else 
                Glog.I(TAG, "UPLOAD FAILLL");
            
        } catch (Exception e) {
            Glog.D(TAG, "upload failed");
        } finally {
            closeQuietly(raf);
        }       

    }

}
