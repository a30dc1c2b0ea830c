/*
 * Bundles the endpoint type, the parsed response body and the transfer statistics from one
 * request; UploadRequest.call() returns it on success. Its result and validity accessors forward
 * to the body, so both need a non-null body.
 */
package upload.request;

import app.upload.ApiEndpoint;
import net.jalvovia.model.Endpoint;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.response.ResponseBody;

public class ResponseWrapper<T extends ResponseBody>
{
    private ApiEndpoint requestType;
    private T responseBody;
    private TransferStats fileDataTransferInfo;

    public ResponseWrapper(ApiEndpoint requestType, T responseBody, TransferStats fileDataTransferInfo)
    {
        this.requestType = requestType;
        this.responseBody = responseBody;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    public Endpoint getResultData()
    {
        return responseBody.getResult();
    }

    public TransferStats getFileDataTransferInfo()
    {
        return fileDataTransferInfo;
    }

    public T getResponseBody()
    {
        return responseBody;
    }

    /**
     * Validity is decided entirely by the body's isSuccess; the transfer statistics play no part.
     */
    public boolean isValid()
    {
        return responseBody.isSuccess();
    }

    @Override
    public String toString()
    {
        return ResponseWrapper.class.getSimpleName() + "[" +
                "requestType=" + requestType +
                ", responseBody=" + responseBody +
                ", fileDataTransferInfo=" + fileDataTransferInfo +
                "]";
    }
}
