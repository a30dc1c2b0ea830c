/*
 * Response body with a masked user id and two lists of report types, one general and one for
 * messages, each entry holding a code, text and a reason flag.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.List;

public class StreamingReportTypesResponse extends Response {
    public String maskedUserId;
    public List<ReportType> reportTypes;
    public List<ReportType> messageReportTypes;

    public static class ReportType {
        public String code;
        public String text;
        public boolean reason;
    }
}
