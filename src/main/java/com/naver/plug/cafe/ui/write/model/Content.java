package com.naver.plug.cafe.ui.write.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * One block of an article's body, in reading order: a text, an image or a video.
 */
public interface Content {

    /**
     * Reads a block as the server sends it: {"type": "text", "text"}, {"type": "image", "url"} or
     * {"type": "video", "videoId", "thumbnailUrl"}. A type this SDK doesn't know gives null.
     */
    class Deserializer implements JsonDeserializer<Content> {
        @Override
        public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A block that is not a JSON object throws here instead of giving null.
            JsonObject object = json.getAsJsonObject();
            String type = string(object, "type");
            if ("text".equals(type)) {
                return new Text(string(object, "text"));
            } else if ("image".equals(type)) {
                return new ImageAttachment(string(object, "url"));
            } else if ("video".equals(type)) {
                return new VideoAttachment(string(object, "videoId"), string(object, "thumbnailUrl"));
            }
            // The list gets a null entry, not an error; AttachmentConverter skips it.
            return null;
        }

        private static String string(JsonObject object, String name) {
            JsonElement element = object.get(name);
            // A missing field and a JSON null both give null; a number comes back as its string
            // form, e.g. 42 as "42".
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }
}
