/*
 * Models a store issue: the document location and file type read from its JSON object, the
 * category ids it is tagged with, and local download state. Status starts as UNAVAILABLE and
 * progress at -1 until the setters change them. Each status query compares the current
 * DocumentStatus against a fixed set of values, and belongsToCategory filters issues by category
 * id.
 */
package com.garlano.magmanager.model;

import com.garlano.magmanager.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Issue extends StoreComponent {
	
	private static final String ISSUES_DOCUMENT_KEY = "document";
	private static final String ISSUES_CATEGORIES_KEY = "categories";
	private String document;
	private DocumentStatus documentStatus = DocumentStatus.UNAVAILABLE;
	private int downloadProgress = -1;
	private String fileType;
	private List<String> categoriesIdentifiers;
	
	
	public Issue(JSONObject jsonStoreComponent) {
		super(jsonStoreComponent);
		document = jsonStoreComponent.optString(ISSUES_DOCUMENT_KEY);
		
		// Extract file type
		fileType = StringUtils.getFileTypeFromFileURIAsString(document);

		categoriesIdentifiers = new ArrayList<String>();
		JSONArray categories = jsonStoreComponent.optJSONArray(ISSUES_CATEGORIES_KEY);
		// A missing categories key leaves the list empty; each element is stored through
		// optString, so numeric ids become text.
		for (int i = 0; categories != null && i < categories.length(); i++) {
			categoriesIdentifiers.add(categories.optString(i));
		}
	}
	

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public DocumentStatus getDocumentStatus() {
		return documentStatus;
	}

	public void setDocumentStatus(DocumentStatus documentStatus) {
		this.documentStatus = documentStatus;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	
	public String getFileType(){
		return fileType;
	}
	
	
	public  boolean isAvailableToConsume() {
		return (documentStatus == DocumentStatus.READY);
	}
	
	public boolean isReadyToBeRead() {
		return (documentStatus == DocumentStatus.READY);
	}
	
	public boolean canBeDeleted() {
		return (documentStatus == DocumentStatus.READY || documentStatus == DocumentStatus.PAUSED || documentStatus == DocumentStatus.COMPRESSED);
	}
	
	public boolean isAvailableToDownloadActions() {
		return (documentStatus == DocumentStatus.AVAILABLE || documentStatus == DocumentStatus.DOWNLOADING || documentStatus == DocumentStatus.PAUSED);
	}
	
	public boolean isCurrentlyBeingDownloadedExtractedOrExists() {
		return (	documentStatus == DocumentStatus.READY || 
					documentStatus == DocumentStatus.DOWNLOADING || 
					documentStatus == DocumentStatus.PAUSED ||
					documentStatus == DocumentStatus.QUEUED ||
					documentStatus == DocumentStatus.UNCOMPRESSING);
	}
	
	public boolean belongsToCategory( Category category )
	{
		// A null or default category accepts every issue, so the check never reaches the id list.
		if (category == null || category.isDefault()) {
			return true;
		}
		
		Iterator<String> iterator = categoriesIdentifiers.iterator();
		while (iterator.hasNext()) {
			String identifier = iterator.next();
			// This is an exact string match: with categories ["3", "7"], a category whose
			// identifier is "7" returns true, and one with "37" returns false.
			if (identifier.equals(category.getIdentifier())) {
				return true;
			}
		}
		
		return false;
	}

	public boolean isFree() {
		return true;
	}
	
	@Override
	public boolean hasDocument() {
		return true;
	}
	
}
