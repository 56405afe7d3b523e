/*
 * A serializable record of edition metadata that callers fill through setters and read through
 * getters or as a map. Version, publish time, force update, public flag and size each come as an
 * internal and an external pair. getEditionMap builds a new HashMap keyed by snake_case names from
 * every field except editionProductIds and subscribed.
 */
package com.evtavel.model;

import java.io.Serializable;
import java.util.HashMap;

public class Edition implements Serializable {

    /**
     * Fixed so that serialized editions stay readable across compatible field changes. Changing it
     * makes previously serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it can be null, unlike the int fields, which start at 0. A null id goes into the
     * map under edition_id.
     */
    private Integer editionId;
    private String editionSummary;
    private String editionTitle;
    private int editionInternalVersion;
    private int editionExternalVersion;
    private long editionInternalTimePublic;
    private long editionExternalTimePublic;
    private String editionCoverImage;
    /**
     * The setter and getter hand the caller's array over without copying, so changes made through
     * either reference show up here.
     */
    private  String [] editionProductIds;
    private boolean local;
	/**
	 * Not exported by getEditionMap.
	 */
	private boolean subscribed;

    private int editionInternalForceUpdate;

    private int editionExternalForceUpdate;

    private int editionAppId;

    private int editionInternalPublic;

    private int editionExternalPublic;

    private int editionOrientation;

    private String editionName;

	private int editionInternalSize;

	private int editionExternalSize;

	private int editionVersion;

	/**
	 * Held as int, unlike the long internal and external publish times, so it holds only int-range
	 * values.
	 */
	private int editionTimePublic;

	private int applicationExternal;

	private String applicationName;

	private int editionIsDefault;

    public Integer getEditionId() {
        return editionId;
    }

    public void setEditionId(Integer editionId) {
        this.editionId = editionId;
    }

    public String getEditionSummary() {
        return editionSummary;
    }

    public void setEditionSummary(String editionSummary) {
        this.editionSummary = editionSummary;
    }

    public int getEditionInternalVersion() {
        return editionInternalVersion;
    }

    /**
     * Takes an Integer but stores into an int field, so passing null throws NullPointerException
     * when it is unboxed.
     */
    public void setEditionAppId(Integer editionAppId) {
        this.editionAppId = editionAppId;
    }
    public void setEditionInternalVersion(int editionInternalVersion) {
        this.editionInternalVersion = editionInternalVersion;
    }
    public void setEditionExternalVersion(int editionExternalVersion) {
        this.editionExternalVersion = editionExternalVersion;
    }



	public int getEditionInternalForceUpdate() {
        return editionInternalForceUpdate;
    }

    public void setEditionInternalForceUpdate(int editionInternalForceUpdate) {
        this.editionInternalForceUpdate = editionInternalForceUpdate;
    }

    public long getEditionInternalTimePublic() {
        return editionInternalTimePublic;
    }

    public void setEditionInternalTimePublic(long editionInternalTimePublic) {
        this.editionInternalTimePublic = editionInternalTimePublic;
    }

    public void setEditionInternalPublic(int editionInternalPublic) {
        this.editionInternalPublic = editionInternalPublic;
    }

    public void setEditionExternalPublic(int editionExternalPublic) {
        this.editionExternalPublic = editionExternalPublic;
    }

    public int getEditionExternalForceUpdate() {
        return editionExternalForceUpdate;
    }

    public void setEditionExternalForceUpdate(int editionExternalForceUpdate) {
        this.editionExternalForceUpdate = editionExternalForceUpdate;
    }

    public long getEditionExternalTimePublic() {
        return editionExternalTimePublic;
    }

    public void setEditionExternalTimePublic(long editionExternalTimePublic) {
        this.editionExternalTimePublic = editionExternalTimePublic;
    }

    public String getEditionTitle() {
        return editionTitle;
    }

    public void setEditionTitle(String editionTitle) {
        this.editionTitle = editionTitle;
    }

    public String getEditionCoverImage() {

        return editionCoverImage;
    }

    public void setEditionCoverImage(String editionCoverImage) {
        this.editionCoverImage = editionCoverImage;
    }

    public String[] getEditionProductIds() {
        return editionProductIds;
    }

    public void setEditionProductIds(String[] editionProductIds) {
        this.editionProductIds = editionProductIds;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public int getEditionOrientation() {
		return editionOrientation;
	}

	public void setEditionOrientation(int editionOrientation) {
		this.editionOrientation = editionOrientation;
	}

    /**
     * Boxes the int field, so it never returns null and gives 0 when the field is unset.
     */
    public Integer getEditionAppId() {
        return editionAppId;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionName() {
        return editionName;
    }


    public void setEditionInternalSize(int editionInternalSize) {
        this.editionInternalSize = editionInternalSize;
    }

    public int getEditionInternalSize() {
        return editionInternalSize;
    }

    public void setEditionExternalSize(int editionExternalSize) {
        this.editionExternalSize = editionExternalSize;
    }

    public int getEditionExternalSize() {
        return editionExternalSize;
    }

    public void setEditionVersion(int editionVersion) {
        this.editionVersion = editionVersion;
    }

    public int getEditionVersion() {
        return editionVersion;
    }

    public void setEditionTimePublic(int editionTimePublic) {
        this.editionTimePublic = editionTimePublic;
    }

    public int getEditionTimePublic() {
        return editionTimePublic;
    }

    public void setEditionIsDefault(int editionIsDefault) {
        this.editionIsDefault = editionIsDefault;
    }

    public int getEditionIsDefault() {
        return editionIsDefault;
    }


    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationExternal(int applicationExternal) {
        this.applicationExternal = applicationExternal;
    }

    public int getApplicationExternal() {
        return applicationExternal;
    }

    /**
     * Each call builds a fresh map, so later setter calls do not change a map already returned.
     * Every value is a boxed number, a String or null, so editing the map does not change this
     * edition.
     */
    public HashMap <Object,Object> getEditionMap(){

        HashMap <Object,Object> hashMap = new HashMap<Object, Object>();
        // Primitive fields are autoboxed by type: ints become Integer and the two publish times
        // become Long. A reader must cast each value to the matching wrapper.
        hashMap.put("edition_id",editionId);
        hashMap.put("edition_summary",editionSummary);
        hashMap.put("edition_title",editionTitle);
        hashMap.put("edition_internal_version",editionInternalVersion);
        hashMap.put("edition_internal_time_public",editionInternalTimePublic);
        hashMap.put("edition_internal_force_update",editionInternalForceUpdate);
        hashMap.put("edition_external_version",editionExternalVersion);
        hashMap.put("edition_external_public",editionExternalPublic);
        hashMap.put("edition_internal_public",editionInternalPublic);
        hashMap.put("edition_external_time_public",editionExternalTimePublic);
        hashMap.put("edition_external_force_update",editionExternalForceUpdate);
        // The key spells out application, while the field is editionAppId.
        hashMap.put("edition_application_id",editionAppId);
        hashMap.put("edition_cover_image",editionCoverImage);
        hashMap.put("edition_orientation",editionOrientation);
        // Stored as the String "true" or "false" rather than a Boolean, unlike every other field.
        hashMap.put("is_local",this.local?"true":"false");
        hashMap.put("edition_name", editionName);
        hashMap.put("edition_internal_size",editionInternalSize);
        hashMap.put("edition_external_size",editionExternalSize);
        hashMap.put("edition_version",editionVersion);
        hashMap.put("edition_time_public",editionTimePublic);
        hashMap.put("edition_is_default",editionIsDefault);
        // A null name is stored as a null value, which HashMap allows.
        hashMap.put("application_name",applicationName);
        hashMap.put("application_external",applicationExternal);

        return hashMap;
    }

}
