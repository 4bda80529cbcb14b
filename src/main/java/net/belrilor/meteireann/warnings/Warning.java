/*
 * Holds one weather warning read from JSON. Each key in the structure above has a nullable String
 * field, except regions, which is a String array. createFromJson hands the text to
 * WarningsJacksonConvertor, and Jackson fills the fields through the setters named by
 * @JsonProperty; the matching getters give the same key names when writing. Each String getter
 * turns null into an empty string, so readers such as asHashMap need no null checks. asHashMap
 * copies some of those values into a flat map of display keys.
 */
package net.belrilor.meteireann.warnings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import net.belrilor.meteireann.utils.WarningsJacksonConvertor;

@JsonIgnoreProperties
public class Warning
{
/*
Internal structure:
{
  "type": "",
  "id": "",
  "capId": "",
  "warningType": "",
  "typeType": "",
  "issuedAt": "",
  "validFrom": "",
  "validUntil": "",
  "isNI": false,
  "warningSource": "",
  "text": "",
  "description": "",
  "updatedAt": "",
  "formattedIssuedAt": "",
  "severity": "",
  "certainty": "",
  "level": "",
  "issued": "",
  "updated": "",
  "onset": "",
  "expiry": "",
  "headline": "",
  "regions": [],
  "status": ""
}
 */

    private String id;
    /**
     * Read and written under the JSON key "capId" by the annotated accessors below.
     */
    private String capID;
    private String type;
    private String warningType;
    private String typeType;
    private String severity;
    private String certainty;
    private String level;
    private String issued;
    private String updated;
    private String onset;
    private String expiry;
    private String headline;
    private String description;
    /**
     * The only field that is not a String. It stays null when the key is absent, because
     * getRegions does no null replacement.
     */
    private String[] regions;
    private String status;
    private String warningSource;

    private String issuedAt;
    private String formattedIssuedAt;
    private String updatedAt;
    private String validFrom;
    private String validUntil;
    /**
     * Kept as text under the JSON key "isNI", although the structure above shows a boolean there.
     */
    private String isNi;
    private String text;

    /**
     * Never returns null. Any exception thrown while converting is printed to standard error and
     * swallowed, and a Warning with every field null comes back instead. Bad input therefore looks
     * like a warning whose String getters all return empty strings and whose regions are null.
     */
    public static Warning createFromJson(String json)
    {
        try {

                // The parsing itself happens in WarningsJacksonConvertor; this method only guards
                // the call and supplies the fallback.
                return WarningsJacksonConvertor.fromJsonString(json);



        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // If there's any problem in reading JSON, return a bare Warning
        return new Warning();
    }

    @JsonProperty("id")
    public String getID()
    {
        // Null becomes "" here and in every other String getter, so callers cannot tell a missing
        // key from an empty value.
        return id == null ? "" : id;
    }

    @JsonProperty("id")
    public void setID(String val)
    {
        // Setters store the value as given, null included; the empty-string replacement happens
        // only when reading.
        this.id = val;
    }

    @JsonProperty("capId")
    public String getCapID()
    {
        return capID == null ? "" : capID;
    }

    @JsonProperty("capId")
    public void setCapID(String val)
    {
        this.capID = val;
    }

    @JsonProperty("type")
    public String getType()
    {
        return type == null ? "" : type;
    }

    @JsonProperty("type")
    public void setType(String val)
    {
        this.type = val;
    }

    @JsonProperty("warningType")
    public String getWarningType()
    {
        return warningType == null ? "" : warningType;
    }

    @JsonProperty("warningType")
    public void setWarningType(String val)
    {
        this.warningType = val;
    }

    @JsonProperty("typeType")
    public String getTypeType()
    {
        return typeType == null ? "" : typeType;
    }

    @JsonProperty("typeType")
    public void setTypeType(String val)
    {
        this.typeType = val;
    }

    @JsonProperty("severity")
    public String getSeverity()
    {
        return severity == null ? "" : severity;
    }

    @JsonProperty("severity")
    public void setSeverity(String val)
    {
        this.severity = val;
    }

    @JsonProperty("certainty")
    public String getCertainty()
    {
        return certainty == null ? "" : certainty;
    }

    @JsonProperty("certainty")
    public void setCertainty(String val)
    {
        this.certainty = val;
    }

    @JsonProperty("level")
    public String getLevel()
    {
        return level == null ? "" : level;
    }

    @JsonProperty("level")
    public void setLevel(String val)
    {
        this.level = val;
    }

    @JsonProperty("issued")
    public String getIssued()
    {
        return issued == null ? "" : issued;
    }

    @JsonProperty("issued")
    public void setIssued(String val)
    {
        this.issued = val;
    }

    @JsonProperty("updated")
    public String getUpdated()
    {
        return updated == null ? "" : updated;
    }

    @JsonProperty("updated")
    public void setUpdated(String val)
    {
        this.updated = val;
    }

    @JsonProperty("onset")
    public String getOnset()
    {
        return onset == null ? "" : onset;
    }

    @JsonProperty("onset")
    public void setOnset(String val)
    {
        this.onset = val;
    }

    @JsonProperty("expiry")
    public String getExpiry()
    {
        return expiry == null ? "" : expiry;
    }

    @JsonProperty("expiry")
    public void setExpiry(String val)
    {
        this.expiry = val;
    }

    @JsonProperty("headline")
    public String getHeadline()
    {
        return headline == null ? "" : headline;
    }

    @JsonProperty("headline")
    public void setHeadline(String val)
    {
        this.headline = val;
    }

    @JsonProperty("description")
    public String getDescription()
    {
        return description == null ? "" : description;
    }

    @JsonProperty("description")
    public void setDescription(String val)
    {
        this.description = val;
    }

    @JsonProperty("regions")
    public String[] getRegions()
    {
        // Returns the stored array itself, which may be null; a caller that changes its elements
        // changes this Warning too.
        return regions;
    }

    @JsonProperty("regions")
    public void setRegions(String[] val)
    {
        this.regions = val;
    }

    @JsonProperty("status")
    public String getStatus()
    {
        return status == null ? "" : status;
    }

    @JsonProperty("status")
    public void setStatus(String val)
    {
        this.status = val;
    }

    @JsonProperty("warningSource")
    public String getWarningSource()
    {
        return warningSource == null ? "" : warningSource;
    }

    @JsonProperty("warningSource")
    public void setWarningSource(String val)
    {
        this.warningSource = val;
    }

    @JsonProperty("issuedAt")
    public String getIssuedAt()
    {
        return issuedAt == null ? "" : issuedAt;
    }

    @JsonProperty("issuedAt")
    public void setIssuedAt(String issuedAt)
    {
        this.issuedAt = issuedAt;
    }

    @JsonProperty("formattedIssuedAt")
    public String getFormattedIssuedAt()
    {
        return formattedIssuedAt == null ? "" : formattedIssuedAt;
    }

    @JsonProperty("formattedIssuedAt")
    public void setFormattedIssuedAt(String formattedIssuedAt)
    {
        this.formattedIssuedAt = formattedIssuedAt;
    }

    @JsonProperty("updatedAt")
    public String getUpdatedAt()
    {
        return updatedAt == null ? "" : updatedAt;
    }

    @JsonProperty("updatedAt")
    public void setUpdatedAt(String updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    @JsonProperty("validFrom")
    public String getValidFrom()
    {
        return validFrom == null ? "" : validFrom;
    }

    @JsonProperty("validFrom")
    public void setValidFrom(String validFrom)
    {
        this.validFrom = validFrom;
    }

    @JsonProperty("validUntil")
    public String getValidUntil()
    {
        return validUntil == null ? "" : validUntil;
    }

    @JsonProperty("validUntil")
    public void setValidUntil(String validUntil)
    {
        this.validUntil = validUntil;
    }

    /**
     * The JSON key is "isNI", while asHashMap publishes the same value under "isNi".
     */
    @JsonProperty("isNI")
    public String getIsNi()
    {
        return isNi == null ? "" : isNi;
    }

    @JsonProperty("isNI")
    public void setIsNi(String isNi)
    {
        this.isNi = isNi;
    }

    @JsonProperty("text")
    public String getText()
    {
        return text == null ? "" : text;
    }

    @JsonProperty("text")
    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Builds a new map on each call, so callers may change it freely. Every value comes from a
     * getter, so none is null: a Warning from failed parsing yields "warning" under "type" and ""
     * under each other key. Regions, status, severity, certainty, onset, expiry and the ids are
     * not copied.
     */
    public HashMap<String, String> asHashMap()
    {
        // Return a hash table suitable for display

        HashMap<String, String> h = new HashMap<>();

        // Always the literal "warning", whatever the stored type field holds.
        h.put("type", "warning");
        h.put("warningType", this.getWarningType());
        h.put("typeType", this.getType());
        h.put("level", this.getLevel());
        h.put("issuedAt", this.getIssuedAt());
        h.put("formattedIssuedAt", this.getFormattedIssuedAt());
        h.put("updatedAt", this.getUpdatedAt());
        h.put("headline", this.getHeadline());
        h.put("text", this.getText());
        h.put("description", this.getDescription());
        h.put("validFrom", this.getValidFrom());
        h.put("validUntil", this.getValidUntil());
        h.put("warningSource", this.getWarningSource());
        h.put("isNi", this.getIsNi());
        return h;
    }
}
