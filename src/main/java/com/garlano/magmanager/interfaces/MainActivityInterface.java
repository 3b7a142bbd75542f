/*
 * Main activity callbacks for choosing whether to delete an issue and for opening a book by path.
 */
package com.garlano.magmanager.interfaces;

public interface MainActivityInterface {

    void setIssueIdBeingDeleted(long issueId);
    void startReadingBookWithPath(String itemLocalRootFolderPath);
    void onClickDeleteIssue();
    void onClickNotDeleteIssue();

}
