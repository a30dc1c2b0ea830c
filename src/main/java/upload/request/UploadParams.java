/*
 * Holds the state of one file upload task: the target server and API version, the file and its
 * metadata, how the file is split into units, and a completion flag per unit. The flags live in an
 * AtomicIntegerArray with one slot per unit, so separate threads can mark units done without
 * locking. isAllUnitsUploaded reads the flags to decide whether every unit has finished. All other
 * members are plain getters and setters with no validation or synchronisation.
 */
package upload.request;

import app.upload.ApiVersion;
import app.upload.ExecutionMode;
import app.upload.ResourceType;
import app.upload.UploadMode;
import net.jalvovia.model.ClientInfo;
import net.jalvovia.model.Endpoint;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class UploadParams
{
    private ApiVersion sosVersion;
    private ClientInfo service;
    private String udServer;

    private UploadMode uploadType;
    private ExecutionMode uploadWay;

    private File file;
    private long fileLength;
    private long fileLastModifiedTime;
    private ResourceType fileType;

    private String taskId;
    /**
     * Unit size and count stay 0 until set. Nothing here keeps them consistent with fileLength or
     * with the length of unitUploadInfo.
     */
    private long unitSize = 0;
    private int unitCount = 0;
    /**
     * Holds one element per unit, where the value 1 marks that unit as uploaded. It stays null
     * until setUnitUploadInfo is called.
     */
    private AtomicIntegerArray unitUploadInfo;


    private Endpoint result;

    /**
     * A running byte count set from outside; nothing in this class derives it from the unit flags.
     */
    private long uploadedSize;

    /**
     * Scans every slot with no early exit and returns false if any value differs from 1. For flags
     * [1, 1, 0] the result is false, and an empty array gives true. Calling this before
     * unitUploadInfo is set throws NullPointerException.
     */
    public boolean isAllUnitsUploaded()
    {
        boolean result = true;
        for (int i = 0; i < unitUploadInfo.length(); i++)
        {
            // Each get is an atomic read, but slots are read one at a time, so a flag changed
            // during the scan may or may not be seen.
            if (unitUploadInfo.get(i) != 1)
            {
                result = false;
            }
        }
        return result;
    }

    public void setUdServer(String udServer)
    {
        this.udServer = udServer;
    }

    public long getFileLastModifiedTime()
    {
        return fileLastModifiedTime;
    }

    public long getFileLength()
    {
        return fileLength;
    }

    public ResourceType getFileType()
    {
        return fileType;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public long getUploadedSize()
    {
        return uploadedSize;
    }

    public Endpoint getResult()
    {
        return result;
    }

    public ClientInfo getService()
    {
        return service;
    }

    public ApiVersion getSosVersion()
    {
        return sosVersion;
    }

    public String getUdServer()
    {
        return udServer;
    }

    public int getUnitCount()
    {
        return unitCount;
    }

    public long getUnitSize()
    {
        return unitSize;
    }

    /**
     * Returns the live array, not a copy. Callers therefore update the very flags that
     * isAllUnitsUploaded later reads.
     */
    public AtomicIntegerArray getUnitUploadInfo()
    {
        return unitUploadInfo;
    }

    public UploadMode getUploadType()
    {
        return uploadType;
    }

    public ExecutionMode getUploadWay()
    {
        return uploadWay;
    }

    @Override
    public String toString()
    {
        return UploadParams.class.getSimpleName() +
                "{" +
                "sosVersion=" + sosVersion +
                ", service=" + service +
                ", udServer=" + udServer +
                ", uploadType=" + uploadType +
                ", uploadWay=" + uploadWay +
                ", file=" + file +
                ", fileLength=" + fileLength +
                ", fileLastModifiedTime=" + fileLastModifiedTime +
                ", fileLength=" + fileLength +
                ", fileType=" + fileType +
                ", id=" + taskId +
                ", unitSize=" + unitSize +
                ", unitCount=" + unitCount +
                ", unitUploadInfo=" + unitUploadInfo +
                ", result=" + result +
                "}";
    }

    public File getFile()
    {
        return file;
    }

    public void setUploadedSize(long uploadedSize)
    {
        this.uploadedSize = uploadedSize;
    }

    public void setUnitSize(long unitSize)
    {
        this.unitSize = unitSize;
    }

    public void setSosVersion(ApiVersion sosVersion)
    {
        this.sosVersion = sosVersion;
    }

    public void setFileLength(long fileLength)
    {
        this.fileLength = fileLength;
    }

    public void setService(ClientInfo service)
    {
        this.service = service;
    }

    public void setUploadType(UploadMode uploadType)
    {
        this.uploadType = uploadType;
    }

    public void setUploadWay(ExecutionMode uploadWay)
    {
        this.uploadWay = uploadWay;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public void setFileLastModifiedTime(long fileLastModifiedTime)
    {
        this.fileLastModifiedTime = fileLastModifiedTime;
    }

    public void setFileType(ResourceType fileType)
    {
        this.fileType = fileType;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    public void setUnitCount(int unitCount)
    {
        this.unitCount = unitCount;
    }

    public void setUnitUploadInfo(AtomicIntegerArray unitUploadInfo)
    {
        this.unitUploadInfo = unitUploadInfo;
    }

    public void setResult(Endpoint result)
    {
        this.result = result;
    }
}
