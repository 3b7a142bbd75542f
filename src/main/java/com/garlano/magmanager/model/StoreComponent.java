/*
 * Base type for store entries built from JSON. The constructor reads the shared fields with opt
 * lookups, so a missing key gives an empty string or 0 instead of an exception.
 * createComponentFromJSON reads "type" and picks Issue, ExternalLink or InternalLink, which
 * receive the same object for this constructor. hasDocument returns false at this level.
 */
package com.garlano.magmanager.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoreComponent {

	// Keys for json parse
	private static final String ISSUES_ID_KEY = "id";
	private static final String ISSUES_PREVIEW_COVER_KEY = "preview_cover";
	private static final String ISSUES_PREVIEW_TEXT_KEY = "preview_text";

	private static final String ISSUES_TITLE_KEY = "title";
	private static final String ISSUES_COVER_KEY = "cover";
	private static final String ISSUES_PUBLICATION_DATE_KEY = "publication_date";
	private static final String ISSUES_NAME_KEY = "name";
	/**
	 * Each instance has its own formatter. It reads only the leading year-month-day part, and
	 * DateFormat.parse(String) ignores any text after it.
	 */
	private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	private long id;
	private String name;
	
	public long getId() {
		return id;
	}
    
    public String getName() {
    	return name;
    } 

	protected String title;
	protected String cover;
	protected String previewCover;
	protected Date publicationDate;
	protected String previewText;
	
	/**
	 * optLong gives 0 for a missing id, and optString gives "" for missing text fields, so none of
	 * these fields is set to null here.
	 */
	protected StoreComponent(JSONObject jsonObject) {
		name = jsonObject.optString(ISSUES_NAME_KEY);
		id = jsonObject.optLong(ISSUES_ID_KEY);
		title = jsonObject.optString(ISSUES_TITLE_KEY);
		cover = jsonObject.optString(ISSUES_COVER_KEY);
		// A missing date key becomes "", which fails to parse, so publicationDate stays null.
		publicationDate = getDateFromDateString(jsonObject.optString(ISSUES_PUBLICATION_DATE_KEY));
		previewText = jsonObject.optString(ISSUES_PREVIEW_TEXT_KEY);
		previewCover = jsonObject.optString(ISSUES_PREVIEW_COVER_KEY);
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the cover
	 */
	public String getCover() {
		return cover;
	}

	/**
	 * @param cover
	 *            the cover to set
	 */
	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * @return the publication date
	 */
	public Date getPublicationDate() {
		return publicationDate;
	}

	/**
	 * @param publicationDate
	 *            the publication date to set
	 */
	public void setPublicationDate(Date publicationDate) {
		this.publicationDate = publicationDate;
	}

	/**
	 * @return the previewText
	 */
	public String getPreviewText() {
		return previewText;
	}

	/**
	 * @param previewText
	 *            the previewText to set
	 */
	public void setPreviewText(String previewText) {
		this.previewText = previewText;
	}

	public String getPreviewCover() {
		return previewCover;
	}

	public void setPreviewCover(String previewCover) {
		this.previewCover = previewCover;
	}
		
	/**
	 * getString throws JSONException when "type" is absent. Any unrecognised type returns null, so
	 * callers must check for null before using the result.
	 */
	public static StoreComponent createComponentFromJSON(JSONObject jsonObject) throws JSONException {
		String componentType = jsonObject.getString("type");
		if (componentType.equals("issue")) {
			return new Issue(jsonObject);
		} else if (componentType.equals("external_link")) {
			return new ExternalLink(jsonObject);
		} else if (componentType.equals("internal_link")) {
			return new InternalLink(jsonObject);
		} else return null;
	}
	
	/**
	 * A parse failure prints its stack trace and returns null, so this method never throws to the
	 * constructor.
	 */
	private Date getDateFromDateString(String dateString) {
		Date date = null;
		try {
			date = formatter.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public boolean hasDocument() {
		return false;
	}
}
