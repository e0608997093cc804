/*
 * Holds the onboarding choices: a language, starter pages loaded from the bundled
 * onboarding_pages.json, and files to import. Pages flagged selected or required start out
 * selected. applySettings writes the language preference and creates the selected pages that do
 * not yet exist. It then refreshes PageManager and registers each import file through
 * FileAssociation.
 */
package app.onboarding;

import app.core.dialogs2.AppPaths;
import app.core.fileassoc.FileAssociation;
import app.core.logging.Logger;
import app.core.options.PageManager;
import app.core.utilities.Pref;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OnboardingModel {

    private String language = "";
    /**
     * starterPages keeps every entry in file order; selectedPages keeps names in the order they
     * were added, each at most once.
     */
    private final ArrayList<JSONObject> starterPages = new ArrayList<>();
    private final LinkedHashSet<String> selectedPages = new LinkedHashSet<>();
    private final ArrayList<File> importFiles = new ArrayList<>();

    public OnboardingModel() {
        // A missing resource yields a null stream, and the resulting NullPointerException is
        // caught here along with JSONException, which is a RuntimeException. Pages read before a
        // failure are kept.
        try (InputStream in = OnboardingModel.class.getResourceAsStream("/onboarding_pages.json")) {
            JSONArray pages = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                starterPages.add(page);
                if (page.optBoolean("selected") || page.optBoolean("required")) {
                    // getString throws when a selected or required page has no name, which ends
                    // the loop through the catch below.
                    selectedPages.add(page.getString("name"));
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.getInstance().error("Onboarding", "Cannot read the starter pages: " + e.getMessage());
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        // Null is stored as the empty string, which the rest of the class treats as no choice.
        this.language = language == null ? "" : language;
    }

    public List<JSONObject> getStarterPages() {
        // Returns the live list; changes made through it affect the model.
        return starterPages;
    }

    public boolean isPageSelected(String name) {
        return selectedPages.contains(name);
    }

    /**
     * Selecting an already selected page or clearing an unselected one changes nothing.
     */
    public void setPageSelected(String name, boolean selected) {
        if (selected) {
            selectedPages.add(name);
        } else {
            selectedPages.remove(name);
        }
    }

    public int getSelectedPageCount() {
        return selectedPages.size();
    }

    public List<File> getImportFiles() {
        return importFiles;
    }

    public void addImportFile(File file) {
        // contains relies on File.equals, which compares paths, so the same path added twice is
        // kept once.
        if (!importFiles.contains(file)) {
            importFiles.add(file);
        }
    }

    public void printSummary() {
        Logger.getInstance().log("Onboarding", "Language: '" + language + "', starter pages: " + selectedPages + ", files to import: " + importFiles);
    }

    public void createStarterPages() {
        for (String name : selectedPages) {
            // Each page becomes name.tml in the pages directory; an existing file is left as it
            // is, so running this again creates nothing new for it.
            File file = new File(AppPaths.pagesDirectory(), name + ".tml");
            if (!file.exists()) {
                PageManager.getInstance().createPage(name, file);
                Logger.getInstance().log("Onboarding", "Created the starter page " + name);
            }
        }
    }

    public void applySettings() {
        // An empty language leaves the stored preference unchanged.
        if (!language.isEmpty()) {
            Pref.getInstance().putString("language", language);
        }
        createStarterPages();
        // The refresh runs after the starter pages are written, so their files are already on
        // disk.
        PageManager.getInstance().refresh();
        for (File file : importFiles) {
            // A false result is logged as an unknown file type, and the remaining files are still
            // tried.
            if (!FileAssociation.getInstance().addAssociation(file.getAbsolutePath())) {
                Logger.getInstance().error("Onboarding", "Cannot import " + file.getAbsolutePath() + ": unknown file type");
            }
        }
    }
}
