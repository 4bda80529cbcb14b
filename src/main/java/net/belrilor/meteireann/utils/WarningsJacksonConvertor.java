package net.belrilor.meteireann.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.belrilor.meteireann.warnings.Warning;

import java.io.IOException;

/**
 * Reads one warning object into a Warning by its JsonProperty names. Keys the class does not have
 * are ignored, so a warning with an extra key still shows.
 */
public class WarningsJacksonConvertor {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static Warning fromJsonString(String json) throws IOException {
        return mapper.readValue(json, Warning.class);
    }
}
