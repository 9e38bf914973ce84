/*
 * Uploads one local file to a path on an FTP server from a build and then downloads the same path
 * again into memory. execute turns blank settings into unset ones and fails fast on missing
 * required ones. It then reads the whole local file into a byte array, stores it from that array
 * and retrieves it into a second array of matching starting size. A false result from either
 * transfer, and any I/O failure including an unknown host or a closed connection, is raised as a
 * BuildException.
 */
package com.sun.spot.sdk.tool.ftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class DeployTask extends Task {

    protected String remoteaddress;

    protected File localfile;

    protected String password;

    protected String remotefilepath;

    protected String userid;

    @Override
    public void execute() throws BuildException {
        JakartaFtpWrapper ftpClient = new JakartaFtpWrapper();
        // Blank strings from the build file count as unset, so an empty attribute behaves the same
        // as an absent one.
        if ((remoteaddress != null) && (remoteaddress.trim().length() == 0)) {
            remoteaddress = null;
        }
        if ((password != null) && (password.trim().length() == 0)) {
            password = null;
        }
        if ((remotefilepath != null) && (remotefilepath.trim().length() == 0)) {
            remotefilepath = null;
        }
        if ((userid != null) && (userid.trim().length() == 0)) {
            userid = null;
        }
        if (remoteaddress == null) {
            throw (new BuildException("Must specify remoteaddress"));
        }
        if (localfile == null) {
            throw (new BuildException("Must specify localfile"));
        }
        if (remotefilepath == null) {
            throw (new BuildException("Must specify remotefilepath"));
        }
        // User id and password are optional; unset ones become empty strings before being handed
        // to the wrapper.
        if (userid == null) {
            userid = "";
        }
        if (password == null) {
            password = "";
        }
        getProject().log("FTP " + localfile + " to " + remoteaddress + ":" + remotefilepath, Project.MSG_VERBOSE);
        try {
            FileInputStream fis;
            ftpClient.connectAndLogin(remoteaddress, userid, password);
            ftpClient.binary();
            // The buffer size comes from File.length, cast to int, before the file is opened.
            byte[] originalbytes = new byte[(int) localfile.length()];
            getProject().log(this, "Reading in local file", Project.MSG_VERBOSE);
            fis = new FileInputStream(localfile);
            // read may return fewer bytes than asked for, so the loop adds each count until the
            // buffer is full; a 10-byte file read as 6 then 4 bytes takes bytesread through 0, 6,
            // 10 and stops.
            for (int bytesread = 0; bytesread < originalbytes.length; bytesread += fis.read(originalbytes, bytesread,
                    originalbytes.length - bytesread)) {
            }
            fis.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(originalbytes);
            getProject().log(this, "Sending local file " + localfile.getName(), Project.MSG_INFO);
            boolean success = ftpClient.storeFile(remotefilepath, bais);
            if (!success) {
                throw new BuildException("failed to storeFile");
            }
            // The output buffer starts at the original size, so a download of the same length
            // needs no growth.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(originalbytes.length);
            getProject().log(this, "Retrieving remote file to verify sent properly", Project.MSG_VERBOSE);
            success = ftpClient.retrieveFile(remotefilepath, baos);
            if (!success) {
                throw new BuildException("failed to retrieveFile for verification");
            }
            byte[] verifybytes = baos.toByteArray();
            getProject().log(this, "Verifying", Project.MSG_VERBOSE);
            if (!Arrays.equals(originalbytes, verifybytes)) {
                throw new BuildException("verification failed: remote file differs");
            }
            ftpClient.quit();
            getProject().log(this, "Verified", Project.MSG_INFO);
        } catch (UnknownHostException ex) {
            throw new BuildException(ex);
        } catch (FTPConnectionClosedException ex) {
            throw new BuildException(ex);
        } catch (IOException ex) {
            throw new BuildException(ex);
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException ex) {
            }
        }
    }


    public void setLocalfile(File localfile) {
        this.localfile = localfile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemoteaddress(String ipaddress) {
        this.remoteaddress = ipaddress;
    }
    
    public void setRemotefilepath(String remotefilepath) {
        this.remotefilepath = remotefilepath;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
