/*
 * Declares accessors for a stamp's in-session modification flag, version stamp text, file version
 * and modification date; the integer version stamp has only a getter here.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.Stamp;

import java.util.Date;

public interface PEStamp extends Stamp
{
    public Boolean isModifiedInSession();
    public void setModifiedInSession(Boolean isModifiedInSession);

    public String getPEVersionStampStr();
    public void setPEVersionStampStr(String versionStampStr);

    public Integer getPEVersionStampInt();
    
    public Integer getPEFileVersion();
    public void setPEFileVersion(Integer fileVersion);

    public Date getPEModificationDate();
    public void setPEModificationDate(Date modificationDate);
}
