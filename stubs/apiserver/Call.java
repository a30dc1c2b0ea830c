package apiserver;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * One request as a route sees it: the parts of its path, its parameters (query and form) and the
 * member whose access token it carries.
 */
class Call {
    private final Matcher path;
    private final Map<String, String> params;
    private final Store.Member member;

    Call(Matcher path, Map<String, String> params, Store.Member member) {
        this.path = path;
        this.params = params;
        this.member = member;
    }

    /** The path part that the route's group number i matched. */
    String path(int i) {
        return path.group(i);
    }

    int pathInt(int i) {
        return Integer.parseInt(path.group(i));
    }

    String param(String name) {
        return params.get(name);
    }

    int intParam(String name, int defaultValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    /** The signed-in member, or null for a visitor. */
    Store.Member member() {
        return member;
    }

    /** The signed-in member; a visitor gets a login error. */
    Store.Member signedInMember() throws ApiError {
        if (member == null) {
            throw new ApiError(401, ApiError.LOGIN_REQUIRED, "Sign in first.");
        }
        return member;
    }

    /** A signed-in member of the cafe; others get a login or join error. */
    Store.Member cafeMember() throws ApiError {
        Store.Member member = signedInMember();
        if (!Store.MEMBER.equals(member.status)) {
            throw new ApiError(403, ApiError.NEED_JOIN, "Join the cafe first.");
        }
        return member;
    }
}
