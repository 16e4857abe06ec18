/*
 * Serves a fixed table through ListResourceBundle, so a caller can look up by command text the
 * digits a reply code may begin with.
 */
package com.norridex.common.utils.io.ftp;

import java.util.ListResourceBundle;

/**
 * Maps each FTP command to the leading digits of its accepted reply codes.
 */
class FtpReplyResourceBundle extends ListResourceBundle {
    /**
     * Keys keep the trailing space of commands sent with an argument, so lookups must use that
     * exact text; "USER " accepts replies starting with 3 or 2, "RNFR " only 3.
     */
    static final Object[][] cmdGrps = {
        {"FTP_INIT" , new String[]{"2"}} ,
        {"ACCT " , new String[]{"2"}} ,
        {"APPE " , new String[]{"1", "2"}} ,
        {"CDUP" , new String[]{"2"}} ,
        {"CWD " ,new String[]{"2"}} ,
        {"DELE " , new String[]{"2"}} ,
        {"LIST" ,new String[]{"1", "2"}} ,
        {"MKD " , new String[]{"2"}} ,
        {"PASV" , new String[]{"2"}} ,
        {"PASS ", new String[]{"2","3"}} ,
        {"PORT " , new String[]{"2"}} ,
        {"PWD" , new String[]{"2"}} ,
        {"QUIT" ,new String[]{"2"}} ,
        {"RETR " , new String[]{"1", "2"}} ,
        {"RNFR " ,new String[]{"3"}} ,
        {"RNTO " ,new String[]{"2"}} ,
        {"REST " ,new String[]{"3"}} ,
        {"RMD ", new String[]{"2"}} ,
        {"SITE " , new String[]{"2"}} ,
        {"STOR " , new String[]{"1", "2"}} ,
        {"SYST"  ,new String[]{"2"}} ,
        {"TYPE " , new String[]{"2"}} ,
        {"USER " ,new String[]{"3", "2"}} };

    public Object[][] getContents()
    {
        // Returns the shared static array itself, not a copy.
        return cmdGrps;
    }
}
