/*
 * Brings two files on an FTP server, a VM image and a bootstrap suite, into line with local copies
 * from a build. execute validates settings, opens one FTP session kept in the ftpClient field,
 * then calls upgrade for the VM and then for the suite over that session before quitting. upgrade
 * downloads the remote path into memory and uploads the local bytes only when the download fails
 * or differs, so an unchanged file costs a download but no upload. Any I/O failure skips the
 * remaining steps and becomes a BuildException.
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

public class UpgradeTask extends Task {

    protected String remoteaddress;
    protected File localsuitefile;
    protected File localvmfile;
    protected String password;
    protected String remotesuitefilepath;
    protected String remotevmfilepath;
    protected String userid;
    protected boolean force;
    /**
     * Created fresh by each execute and read by upgrade, so upgrade can only run after execute has
     * set it up and connected it.
     */
    protected JakartaFtpWrapper ftpClient;

    @Override
    public void execute() throws BuildException {
        ftpClient = new JakartaFtpWrapper();
        // Blank strings from the build file count as unset, so empty attributes fail the required
        // checks below like absent ones.
        if ((remoteaddress != null) && (remoteaddress.trim().length() == 0)) {
            remoteaddress = null;
        }
        if ((password != null) && (password.trim().length() == 0)) {
            password = null;
        }
        if ((remotesuitefilepath != null) && (remotesuitefilepath.trim().length() == 0)) {
            remotesuitefilepath = null;
        }
        if ((remotevmfilepath != null) && (remotevmfilepath.trim().length() == 0)) {
            remotevmfilepath = null;
        }
        if ((userid != null) && (userid.trim().length() == 0)) {
            userid = null;
        }
        if (remoteaddress == null) {
            throw (new BuildException("Must specify remoteaddress"));
        }
        if (localsuitefile == null) {
            throw (new BuildException("Must specify localsuitefile"));
        }
        if (remotesuitefilepath == null) {
            throw (new BuildException("Must specify remotesuitefilepath"));
        }
        if (localvmfile == null) {
            throw (new BuildException("Must specify localvmfile"));
        }
        if (remotevmfilepath == null) {
            throw (new BuildException("Must specify remotevmfilepath"));
        }
        // User id and password are optional; unset ones become empty strings before login.
        if (userid == null) {
            userid = "";
        }
        if (password == null) {
            password = "";
        }

        try {
            getProject().log(this, "Connecting FTP " + userid + '@' + remoteaddress, Project.MSG_INFO);
            ftpClient.connectAndLogin(remoteaddress, userid, password);
            ftpClient.binary();

            // Upgrade the VM
            upgrade("VM", localvmfile, remotevmfilepath);

            // Upgrade the suite
            upgrade("bootstrap suite", localsuitefile, remotesuitefilepath);

            ftpClient.quit();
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

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setLocalsuitefile(File localfile) {
        this.localsuitefile = localfile;
    }

    public void setLocalvmfile(File localfile) {
        this.localvmfile = localfile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemoteaddress(String ipaddress) {
        this.remoteaddress = ipaddress;
    }

    public void setRemotesuitefilepath(String remotefilepath) {
        this.remotesuitefilepath = remotefilepath;
    }

    public void setRemotevmfilepath(String remotefilepath) {
        this.remotevmfilepath = remotefilepath;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Upload the local file unless the remote copy already matches it
     */
    public void upgrade(String type, File localFile, String remoteFilePath) throws IOException {
        // Read original file
        byte[] originalbytes = new byte[(int) localFile.length()];
        // The local file is read into a buffer sized from File.length before any transfer, so the
        // comparison and the upload both use the same bytes.
        getProject().log(this, "Reading in local " + type + ':' + localFile, Project.MSG_VERBOSE);
        FileInputStream fis = new FileInputStream(localFile);
        // read may return fewer bytes than requested, so the loop keeps adding each count until
        // the buffer is full.
        for (int bytesread = 0; bytesread < originalbytes.length; bytesread += fis.read(originalbytes, bytesread,
                originalbytes.length - bytesread)) {
        }
        fis.close();

        // Read remote file to see if it matches
        ByteArrayOutputStream baos = new ByteArrayOutputStream(originalbytes.length);
        getProject().log(this, "Retrieving " + type + ':' + remoteFilePath + " to verify",
                Project.MSG_VERBOSE);
        // A false return is taken to mean the remote file does not exist; it leads to an upload
        // rather than a failure.
        boolean success = ftpClient.retrieveFile(remoteFilePath, baos);
        boolean matches = false;
        if (success) {
            byte[] remotebytes = baos.toByteArray();
            getProject().log(this, "Verifying", Project.MSG_VERBOSE);
            // Arrays.equals compares lengths and then every byte, so a remote copy one byte
            // shorter, or of equal length but differing in any byte, gets replaced.
            matches = Arrays.equals(originalbytes, remotebytes);
            if (matches) {
                getProject().log(this, "Remote " + type + " matches local, no upgrade needed", Project.MSG_INFO);
                return;
            }
        } else {
            getProject().log(this, "  remote " + type + " does not exist", Project.MSG_VERBOSE);
        }

        getProject().log(this, "Remote " + type + " does not match, upgrading", Project.MSG_INFO);
        ByteArrayInputStream bais = new ByteArrayInputStream(originalbytes);
        getProject().log(this, "Sending local file", Project.MSG_VERBOSE);
        // The upload is not read back, and a false result stops the task here, so a VM failure
        // means the suite step never runs.
        success = ftpClient.storeFile(remoteFilePath, bais);
        if (!success) {
            throw new BuildException("failed to storeFile");
        }
        getProject().log(this, "Upgraded remote " + type, Project.MSG_VERBOSE);
    }
}
