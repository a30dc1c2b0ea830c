package com.naver.plug.cafe.util.json;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.Map;

public class GsonHelperTest {

    /** A JSON map keeps whole numbers as Long and any fraction, negative too, as Double. */
    @Test
    public void mapNumbersKeepTheirFraction() {
        // 3 comes back as Long 3 and -2.5 as Double; plain Gson would give every map number as
        // Double.
        Map<String, Object> map = GsonHelper.getGson().fromJson("{\"whole\":3,\"fraction\":-2.5}",
                new TypeToken<Map<String, Object>>() {
                }.getType());

        assertEquals(3L, map.get("whole"));
        assertEquals(-2.5, map.get("fraction"));
    }
}
