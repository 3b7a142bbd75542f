/*
 * Checks the store model as it is read from JSON. It covers which component each object becomes
 * and how its fields are parsed, how an issue's document status allows reading, downloading and
 * deleting, and which categories an issue belongs to. It also covers how colour strings become
 * ARGB values and what text a subscription shows for each purchase status. Every object is built
 * straight from a JSON literal, so no server or activity is involved.
 */
package com.garlano.magmanager.model;

import com.garlano.magmanager.ui.color.StoreColorConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * Goes through the factory that picks the subclass by the type field, so the result may be
     * null or any subclass the caller then casts.
     */
    private static StoreComponent component(String json) throws JSONException {
        return StoreComponent.createComponentFromJSON(new JSONObject(json));
    }

    private static Category category(String json) throws JSONException {
        return new Category(new JSONObject(json));
    }

    @Test
    public void componentsAreMadeByTheirType() throws Exception {
        // The document URL carries a query string, yet the file type still comes out as plain pdf.
        Issue issue = (Issue) component("{type:issue, id:7, title:'N.º 7', publication_date:'2026-11-05T10:00',"
                + " document:'http://h/docs/n7.pdf?v=2', categories:[economia]}");
        assertEquals(7, issue.getId());
        assertEquals("pdf", issue.getFileType());
        // The year is compared offset by 1900, the way the returned date counts years.
        assertEquals(2026 - 1900, issue.getPublicationDate().getYear());
        assertEquals("http://h", ((ExternalLink) component("{type:external_link, url:'http://h'}")).getUrl());
        // The magazine id is parsed from the url string. A missing content_password reads as an
        // empty string, not null.
        InternalLink link = (InternalLink) component("{type:internal_link, url:'2', content_username:u}");
        assertEquals(2, link.getMagazineId());
        assertEquals("", link.getContentPassword());
        // An unknown type gives null, while a missing type field throws. An issue without
        // publication_date has a null date.
        assertNull(component("{type:video}"));
        assertNull(component("{type:issue}").getPublicationDate());
        try {
            component("{title:'no type'}");
            throw new AssertionError("a component without a type was made");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void anIssueStatusSaysWhatCanBeDoneWithIt() throws Exception {
        Issue issue = (Issue) component("{type:issue}");
        // A fresh issue has no status set, so none of the three actions is offered.
        assertFalse(issue.isReadyToBeRead() || issue.canBeDeleted() || issue.isAvailableToDownloadActions());
        issue.setDocumentStatus(DocumentStatus.AVAILABLE);
        assertTrue(issue.isAvailableToDownloadActions());
        // AVAILABLE allows download actions but does not yet count as downloading or existing.
        // DOWNLOADING counts as both and still cannot be deleted. READY is the only state here
        // that can be read or deleted, and it drops the download actions.
        assertFalse(issue.isCurrentlyBeingDownloadedExtractedOrExists());
        issue.setDocumentStatus(DocumentStatus.DOWNLOADING);
        assertTrue(issue.isAvailableToDownloadActions() && issue.isCurrentlyBeingDownloadedExtractedOrExists());
        assertFalse(issue.canBeDeleted());
        issue.setDocumentStatus(DocumentStatus.READY);
        assertTrue(issue.isReadyToBeRead() && issue.isAvailableToConsume() && issue.canBeDeleted());
        assertFalse(issue.isAvailableToDownloadActions());
    }

    @Test
    public void anIssueBelongsToItsCategoriesAndToTheDefaultOne() throws Exception {
        Issue issue = (Issue) component("{type:issue, categories:[economia, cultura]}");
        assertTrue(issue.belongsToCategory(category("{id:cultura}")));
        assertFalse(issue.belongsToCategory(category("{id:desporto}")));
        // A category marked default:true, or no category at all, matches every issue. An issue
        // with no categories list matches no named category.
        assertTrue(issue.belongsToCategory(category("{id:todas, default:true}")));
        assertTrue(issue.belongsToCategory(null));
        assertFalse(((Issue) component("{type:issue}")).belongsToCategory(category("{id:cultura}")));
    }

    @Test
    public void storeColoursAreReadAsFractionsOfFullColour() throws Exception {
        StoreColorConfig colors = new StoreColorConfig(new JSONObject("{top_bar:'0.5, 1, 0', titles:'0,0,0.2'}"));
        // Each fraction is multiplied by 255 and truncated, with alpha always full. For example,
        // 0.5 gives 127.5, kept as 0x7F, so '0.5, 1, 0' is 0xFF7FFF00; 0.2 gives 51, which is
        // 0x33.
        assertEquals(0xFF7FFF00, colors.getTopBarColor().getValue());
        assertEquals(0xFF000033, colors.getTitlesColor().getValue());
        // A key left out gives a null colour, and spaces after commas are ignored. Equality
        // follows the parsed values, so '1' and '1.0' compare equal.
        assertNull(colors.getBackgroundColor());
        assertEquals(colors, new StoreColorConfig(new JSONObject("{top_bar:'0.5,1.0,0.0', titles:'0,0,0.2'}")));
        try {
            // Text that is not a number surfaces as NumberFormatException, not JSONException.
            new StoreColorConfig(new JSONObject("{background:'azul'}"));
            throw new AssertionError("a colour that is no number was read");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void aPurchasableItemDescribesItsStatus() throws Exception {
        Subscription subscription = new Subscription(new JSONObject("{sku:'s.mensal', title:Mensal}"));
        // Before any status is set, the description is the loading text.
        assertEquals("A carregar…", subscription.getDescription(RuntimeEnvironment.getApplication()));
        subscription.setReadablePrice("4,99 €");
        // The price is set before the status, and only AVAILABLE_TO_BUY shows it. BOUGHT and
        // UNAVAILABE replace it with fixed texts.
        subscription.setItemStatus(ItemStatus.AVAILABLE_TO_BUY);
        assertEquals("4,99 €", subscription.getDescription(RuntimeEnvironment.getApplication()));
        subscription.setItemStatus(ItemStatus.BOUGHT);
        assertEquals("Comprado", subscription.getDescription(RuntimeEnvironment.getApplication()));
        subscription.setItemStatus(ItemStatus.UNAVAILABE);
        assertEquals("Indisponível", subscription.getDescription(RuntimeEnvironment.getApplication()));
        // An item built without an sku is described as free.
        assertEquals("Grátis", new Subscription(new JSONObject("{title:Oferta}")).getDescription(RuntimeEnvironment.getApplication()));
    }
}
