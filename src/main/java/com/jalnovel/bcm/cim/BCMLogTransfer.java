/*
 * Starts a log-type backup over CIM and waits for it to finish. It sets LogTransferAgent on the
 * backup service, switches the backup type to log, refreshes the list of components, marks every
 * component as selected, then invokes Backup. It then invokes Backup again about once a second and
 * reads a Status output argument. It returns true when completion is reported, or false after 500
 * attempts. Exceptions from any CIM call propagate to the caller.
 */
package com.jalnovel.bcm.cim;

import java.util.Enumeration;
import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMValue;
import javax.wbem.cim.UnsignedInt8;
import javax.wbem.client.CIMClient;

public class BCMLogTransfer {

    public static boolean fetch(CIMClient cc) throws Exception
    {
        Vector v = new Vector();
        CIMInstance cimBckRstService = CIMClientFactory.find(cc, "BCM_BackupRestoreService"); 


        CIMObjectPath cop = cimBckRstService.getObjectPath();
        // The property change is only local until setInstance writes it back to the server on the
        // next line.
        cimBckRstService.setProperty("LogTransferAgent", new CIMValue(new UnsignedInt8("5")));
        cc.setInstance(cop, cimBckRstService);

        cc.invokeMethod(cop, "SetBackupTypeToLog", new CIMArgument[] {}, new CIMArgument[] {});
        
        // SetAvailableToBackupList
        CIMInstance cimBckComp = CIMClientFactory.find(cc, "BCM_BackupRestoreComponent");
        CIMObjectPath cimBckPath=cimBckComp.getObjectPath();
        cc.invokeMethod(cimBckPath, "SetAvailableToBackupList", new CIMArgument[] {}, new CIMArgument[] {});

        // Each enumerated component is changed and written back one at a time, after
        // SetAvailableToBackupList has run.
        for (Enumeration e = cc.enumerateInstances(new CIMObjectPath("BCM_BackupRestoreComponent")); e.hasMoreElements(); )
        {
            CIMInstance ci = (CIMInstance)e.nextElement(); 
            ci.setProperty("Selected", new CIMValue(new Boolean(true)));
            cc.setInstance(ci.getObjectPath() , ci);
        }

        cc.invokeMethod(cop, "Backup", new CIMArgument[] {}, new CIMArgument[] {});

        // poll the backup status until it reports completion
        int iteration=0;
        // Polls at most 500 times, one second apart, so about 500 seconds; true is returned
        // only when completion was seen.
        while (iteration < 500)
        {
             iteration++;
             CIMArgument [] out_args = new CIMArgument[1];
             cc.invokeMethod(cop, "Backup", new CIMArgument[] {}, out_args);

             for (int ix = 0, mx = out_args.length; ix < mx; ix++)
             {
                if ("Status".equals(out_args[0].getName()))
                {
                    String status = out_args[0].getValue().getValue().toString();
                    if ("#BRU_Action_Completed#".equals(status)) 
                    {
                         return true;
                    }
                }
             }
             Thread.sleep(1000);
        }     
        // Reached only after 500 polls without a completed status; the backup may still be running
        // at this point.
        return false;
    }
}
