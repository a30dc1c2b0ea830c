/*
 * Supplies one lazily built, lenient Gson shared by callers, with custom deserializers for content
 * types and for untyped maps. The map deserializer walks a JSON tree recursively into plain Java
 * lists, maps, strings, booleans and numbers.
 */
package com.naver.plug.cafe.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.moot.model.Post.Post;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GsonHelper {

  /**
   * Built on the first getGson call and reused afterwards; package-visible, so code in this
   * package can read or replace it.
   */
  static Gson gson;

  public static Gson getGson() {
    if (gson == null) {
      // Lenient parsing accepts relaxed JSON. The Map<String, Object> adapter swaps Gson's default
      // untyped handling for the conversion below.
      gson = new GsonBuilder().setLenient()
          .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
          }.getType(), new JsonTreeDeserializer())
          .registerTypeAdapter(Post.Content.class, new Post.PostDeserializer())
          .registerTypeAdapter(Content.class, new Content.Deserializer())
          .create();
    }
    return gson;
  }

  public static class JsonTreeDeserializer
      implements JsonDeserializer<Map<String, Object>> {

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) {
      // The cast holds only when the root is a JSON object; an array root yields a List here.
      return (Map<String, Object>) convert(json);
    }

    public Object convert(JsonElement json) {
      // Arrays and objects recurse element by element, so nested structures become nested Lists
      // and Maps of the same shape.
      if (json.isJsonArray()) {
        List<Object> list = new ArrayList<>();
        JsonArray array = json.getAsJsonArray();
        for (JsonElement elem : array) {
          list.add(convert(elem));
        }
        return list;
      } else if (json.isJsonObject()) {
        // LinkedTreeMap keeps keys in the order they appear in the JSON.
        Map<String, Object> map = new LinkedTreeMap<>();
        JsonObject obj = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entitySet = obj.entrySet();
        for (Map.Entry<String, JsonElement> entry : entitySet) {
          map.put(entry.getKey(), convert(entry.getValue()));
        }
        return map;
      } else if (json.isJsonPrimitive()) {
        JsonPrimitive prim = json.getAsJsonPrimitive();
        if (prim.isBoolean()) {
          return prim.getAsBoolean();
        } else if (prim.isString()) {
          return prim.getAsString();
        } else if (prim.isNumber()) {
          Number num = prim.getAsNumber();
          // Whole numbers become Long, e.g. 3.0 gives 3L while 3.5 and -2.5 stay Doubles.
          if (num.doubleValue() == num.longValue()) {
            return num.longValue();
          } else {
            return num.doubleValue();
          }
        }
      }
      // Reached for JSON null and for any primitive outside the three kinds above, so null values
      // map to null entries.
      return null;
    }
  }
}
