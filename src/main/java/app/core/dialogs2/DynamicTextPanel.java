/*
 * Unpacks exported archives into the import folder and reconnects what they contain, registers the
 * built-in date, time and system dynamic-text tags, and builds a styled horizontal row of text
 * nodes. importArchive reads each zip entry once. states.json and flows.json are parsed and
 * registered with their global registries, and every other entry is written to disk, with clashing
 * page and icon files given new names. After the stream ends, recorded icon renames are rewritten
 * into one extracted page, which is reloaded through PageManager; old state ids, flow names, flow
 * ids and media names are then swapped for the new ones in that page and in the imported flows,
 * and flows are saved. registerBuiltins fills categories with tag definitions whose resolvers
 * replace the tag text with a freshly computed value, and hands the categories to TagRegistry,
 * while an instance owns one HBox that its fluent add methods append to in call order.
 */
package app.core.dialogs2;

import app.core.model.ImportResult;
import app.core.model.Page;
import app.core.options.PageManager;
import app.frames.Messages;
import app.tree.FlowRegistry;
import app.custom.state.model.GlobalState;
import app.custom.state.GlobalStateRegistry;
import app.state.SystemTrayHelper;
import app.state.DesktopUtils;
import app.state.FileUtils2;
import app.core.dynamictext.Category;
import app.core.dynamictext.DynamicTextDefinition;
import app.core.actions.TagRegistry;
import app.core.logging.Logger;
import app.tree.Flow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Combines static import and tag-registration helpers with a small instance builder; the static
 * methods only touch registries and the file system, never an instance's HBox.
 */
public class DynamicTextPanel {

    /**
     * The single container every add method appends to; getBox hands out this same node, so nodes
     * added after it is placed in a scene still show up.
     */
    private HBox box = new HBox();

    /**
     * Inline CSS for plain Text nodes; -fx-fill sets a Text's colour, and the preferred height is
     * carried to every node made by addText.
     */
    private String textStyle = "-fx-pref-height: 36px;" +
            "-fx-fill: #ffffff;" +
            "-fx-font-size: 13px;";
    /**
     * Shared by addBoldText, which makes a Text, and addLabel, which makes a Label: -fx-fill
     * colours Text nodes while -fx-text-fill colours Labels, so both keys are needed for one style
     * string to work on either type.
     */
    private String boldTextStyle = "-fx-font-weight: bold;" +
            "-fx-fill: #ffffff;" +
            "-fx-text-fill:#ffffff;" +
            "-fx-font-size: 13px;";

    /**
     * Extracts archive f into the import folder and returns an ImportResult. Its status is 0 on
     * success, 99 when at least one page had to be renamed, 1 when the icon rewrite fails or the
     * imported page cannot be found afterwards, and 2 when reading or writing the archive throws
     * an IOException. The five flags only gate registering states and flows and recording text,
     * sound and image files; page, icon and media entries are written regardless.
     */
    public static ImportResult importArchive(File f, boolean importStates, boolean importFlows, boolean importImages, boolean importSounds, boolean importText) {

        ImportResult result = new ImportResult();
        // Suffix for renamed duplicate pages; it starts at 1 and only grows inside the rename
        // loop, so a final value above 1 is what turns the status into 99.
        int fileCounter = 1;
        // One 1 KB buffer reused for every read from the zip stream, across all entries.
        byte[] buffer = new byte[1024];
        File folder = new File(AppPaths.getImportFolder());
        // Overwritten by each .tml entry and by each rename, so after the loop it holds the last
        // page path written; it stays empty if the archive holds no page.
        String firstTmlFile = "";

        // Icon renames: the original name with the icons folder prefix removed, mapped to the new
        // timestamp name; applied later to the page text.
        HashMap<String, String> iconList = new HashMap<>();
        // Maps a state id before registration to the id the state holds after a register call that
        // returned 2.
        HashMap<String, String> analogStates = new HashMap<>();
        // Same pairing for flows, keyed by flow name before and after register.
        HashMap<String, String> analogFlows = new HashMap<>();
        // Maps an imported misc file's bare name to the absolute path it is extracted to.
        HashMap<String, String> miscItems = new HashMap<>();

        // Flows parsed from flows.json; their references are rewritten after the page is loaded.
        ArrayList<Flow> flowList = new ArrayList<>();
        // Maps each archive flow id to the random id assigned on import.
        HashMap<Integer, Integer> flowReassignments = new HashMap<>();

        try {
            //get the zip file content
            FileInputStream fis = new FileInputStream(f);

            //get the zipped file list entry
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze = zis.getNextEntry();
            // Each pass has to end by closing the entry and fetching the next one; every continue
            // branch repeats that step, since otherwise the loop would keep handling the same
            // entry.
            while (ze != null) {

                // Raw entry name; the later tests match substrings of it, so a folder name that
                // contains a key word also matches.
                String fileName = ze.getName();

                // On these systems, entry names written with backslashes would otherwise become
                // single file names containing backslashes rather than nested folders.
                if(SystemTrayHelper.isMac() || SystemTrayHelper.isLinux()) {
                    fileName = fileName.replace("\\", File.separator);
                }

                // Example: folder /imp and entry pages\home.tml on Linux give /imp/pages/home.tml.
                File newFile = new File(folder + File.separator + fileName);
                // Entries whose canonical path resolves outside the import folder, for example
                // through .. segments, are skipped without writing anything.
                if(!isInsideFolder(folder, newFile)) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                // Matches the substring anywhere in the path and is case-sensitive, unlike the
                // lowercase test further down.
                if(newFile.getAbsolutePath().contains(".tml")) {
                    firstTmlFile = newFile.getAbsolutePath();
                }
                // Creates every missing parent folder before anything is written into it.
                new File(newFile.getParent()).mkdirs();

                fileName.contains("misc\\");

                // Matched anywhere in the name, so any entry whose name contains states.json lands
                // here; it is never extracted to disk, whether or not importStates is set.
                if(fileName.contains("states.json")) {
                    if(importStates) {
                        ByteArrayOutputStream stateOutputStream = new ByteArrayOutputStream();
                        int len;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this collects exactly one entry's bytes.
                        while ((len = zis.read(buffer)) > 0) {
                            stateOutputStream.write(buffer, 0, len);
                        }
                        // Decoded as UTF-8 and printed to standard output before parsing.
                        String stateJson = stateOutputStream.toString("UTF-8");
                        System.out.println(stateJson);
                        if(stateJson != null) {
                            // Expects a top-level object with a states array whose elements are
                            // strings, each holding one serialized state for GlobalState.fromJson.
                            JSONObject jsonObject = new JSONObject(stateJson);
                            JSONArray jsonStateArray = jsonObject.getJSONArray("states");

                            for(int i = 0; i < jsonStateArray.length(); i++) {
                                String stateItem = jsonStateArray.getString(i);
                                GlobalState flow = GlobalState.fromJson(stateItem);
                                // The id is captured first so that, when register returns 2, the
                                // id before registration and the id the state holds afterwards can
                                // be paired for remapping.
                                String lastId = flow.getId();
                                int stateResult = GlobalStateRegistry.getInstance().register(flow);
                                if(stateResult == 2) {
                                    analogStates.put(lastId, flow.getId());
                                }
                            }
                        }
                        // Marked as soon as states.json was processed with importStates set, even
                        // if its array was empty.
                        result.setHasStates();
                    }
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    // Pauses 10 ms between entries; an interrupt jumps to the empty
                    // InterruptedException catch, skipping the remaining entries and going
                    // straight to the post-processing.
                    Thread.sleep(10 );
                    continue;
                }
                // Handled like states.json: parsed when importFlows is set, and never extracted to
                // disk.
                if(fileName.contains("flows.json")){
                    //IMPORT FLOWS AND THEIR ID'S
                    if(importFlows) {
                        ByteArrayOutputStream stateOutputStream = new ByteArrayOutputStream();
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            stateOutputStream.write(buffer, 0, len);
                        }
                        String stateJson = stateOutputStream.toString("UTF-8");
                        if(stateJson != null) {
                            JSONObject jsonObject = new JSONObject(stateJson);
                            JSONArray jsonFlowArray = jsonObject.getJSONArray("flows");

                            // Each array element is a JSON string, wrapped in a JSONObject and
                            // parsed into a Flow.
                            for(int i = 0; i < jsonFlowArray.length(); i++) {
                                String flowItem = jsonFlowArray.getString(i);
                                JSONObject flowItemfs = new JSONObject(flowItem);
                                Flow flow = Flow.fromJson(flowItemfs);
                                int id = flow.getId();
                                // Each imported flow gets a fresh random id from 0 to 99998, and
                                // the old-to-new pair is stored; for example, a flow with id 12
                                // given 40517 stores 12 -> 40517.
                                int newId = new Random().nextInt(99999);
                                flow.setId(newId);
                                flowReassignments.put(id, newId);
                                System.out.println("Flow " + flow.getName() + " from id " + id + " to " + newId);
                                // The name is captured before register; when register returns 2,
                                // the old name and the name the flow holds afterwards are paired
                                // for the rename pass.
                                String lastId = flow.getName();
                                int stateResult = FlowRegistry.getInstance().register(flow);
                                if(stateResult == 2) {
                                    analogFlows.put(lastId, flow.getName());
                                }
                                // Kept whatever register returned, so every parsed flow gets its
                                // references rewritten later.
                                flowList.add(flow);
                            }
                        }
                    }
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    Thread.sleep(10 );
                    continue;
                }
                /**
                 * Give duplicate TML files a numbered name, collect misc files and
                 * move existing icons to a new name, then extract the entry
                 */

                String rewriteExtension = ".png";
                // Lowercased copy used for the extension and folder tests, so .TML or MISC names
                // also match; the rename loop still tests the original case.
                String lowerPath = newFile.getAbsolutePath().toLowerCase();
                if(lowerPath.contains(".tml")) {

                    // Tries numbered names until one is free, inserting the number into the
                    // original entry name each time so suffixes do not pile up. Example:
                    // pages/home.tml exists and home1.tml exists, so home2.tml is used and
                    // fileCounter ends at 3.
                    while(newFile.getAbsolutePath().contains(".tml") && newFile.exists()) {
                        File addNr = new File(folder + File.separator + fileName.replace(".tml", fileCounter + ".tml"));
                        newFile = addNr;
                        firstTmlFile = addNr.getAbsolutePath();
                        fileCounter++;
                    }

                    String pageReferenceName = newFile.getName();
                    pageReferenceName = pageReferenceName.replace(".tml", "");

                    // Reports the page path relative to the application base path by stripping
                    // that prefix.
                    result.addPage(newFile.getAbsolutePath().replace(AppPaths.getBasePath(), ""));
                } else {
                    // Media under a misc folder keep their archive name and overwrite any existing
                    // file; only their registration and name mapping depend on the flags.
                    if (lowerPath.contains("misc" + File.separator)) {
                        if ((lowerPath.contains(".txt") || lowerPath.contains(".rtf"))) {
                            if (importText) {
                                String rewriteText = newFile.getName();
                                // Called before the bytes are written further down, with the
                                // extensions belonging to this media kind.
                                DesktopUtils.registerMiscFile(newFile, ".txt", ".rtf");
                                // Maps the bare file name to its absolute path; the page and the
                                // flows swap one for the other after loading.
                                miscItems.put(rewriteText, newFile.getAbsolutePath());
                            }
                        } else if ((lowerPath.contains(".mp3") || lowerPath.contains(".wav"))) {
                            if(importSounds) {
                                String rewriteText = newFile.getName();
                                DesktopUtils.registerMiscFile(newFile, ".mp3", ".wav");
                                miscItems.put(rewriteText, newFile.getAbsolutePath());
                            }
                        } else if ((lowerPath.contains(".png") || lowerPath.contains(".jpg") || lowerPath.contains(".gif"))) {
                            if(importImages) {
                                String rewriteImage = newFile.getName();
                                DesktopUtils.registerMiscFile(newFile, ".png", ".jpg", "gif");
                                miscItems.put(rewriteImage, newFile.getAbsolutePath());
                            }
                        }

                    } else {
                        // Any other entry that would overwrite an existing file is redirected to a
                        // new name under icons; entries whose target does not exist are written
                        // under their archive name.
                        if (newFile.exists()) {

                            // The extension defaults to .png; a name containing .jpg or .gif
                            // switches it, and .gif wins if both appear.
                            if (fileName.contains(".jpg")) {
                                rewriteExtension = ".jpg";
                            }
                            if (fileName.contains(".gif")) {
                                rewriteExtension = ".gif";
                            }

                            // Current epoch milliseconds form the new name, giving for example
                            // icons/<millis>.jpg.
                            String iconName = "icons" + File.separator + new Date().getTime() + rewriteExtension;
                            newFile = new File(folder + File.separator + iconName);
                            // Both sides have the icons prefix stripped so the key and value match
                            // how the page text refers to icons; an entry outside icons keeps its
                            // full path as the key.
                            iconList.put(fileName.replace("icons" + File.separator, ""), iconName.replace("icons" + File.separator, ""));
                        }
                    }

                }

                // Every entry that reaches this point is written, including media whose import
                // flag is off.
                FileOutputStream fos = new FileOutputStream(newFile);
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();

                // Advances to the next entry; the following sleep spaces entries the same way as
                // the json branches do.
                zis.closeEntry();
                ze = zis.getNextEntry();
                Thread.sleep(10 );
            }
            // getNextEntry has returned null here; the streams are closed only on this normal
            // path.
            zis.closeEntry();
            zis.close();

            fis.close();
        } catch (IOException ex) {
            // Any IOException while reading, resolving paths or writing ends the import with
            // status 2, leaving whatever was already extracted or registered in place.
            return result.withStatus(2);
        } catch (InterruptedException e) {
        }

        // Runs after the extraction loop, so every written file is already on disk.
        try {

            // Renamed icons are written back into one page only: the path held in firstTmlFile.
            if(iconList.size() > 0) {

                // Reads with the platform default charset, and the getBytes call when writing uses
                // it too, so the round trip keeps one encoding.
                String content = FileUtils2.readFile(firstTmlFile, Charset.defaultCharset());
                Iterator<Map.Entry<String, String>> it = iconList.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = it.next();
                    // Plain substring replacement: every occurrence of the old name in the page
                    // text changes, including occurrences inside longer names.
                    content = content.replace(pair.getKey(), pair.getValue());
                    it.remove(); // avoids a ConcurrentModificationException
                }
                try {
                    // TRUNCATE_EXISTING replaces the whole file with the rewritten text rather
                    // than overwriting only its start.
                    Files.write(Paths.get(firstTmlFile), content.getBytes(), StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
                } catch (IOException e) {
                    return result.withStatus(1);
                }
            }
        } catch (IOException e) {
            return result.withStatus(1);
        }

        // Refreshes first so PageManager knows about the pages just extracted before the lookup.
        PageManager.getInstance().refresh();
        // Looks the page up by the same base-relative path format used for addPage.
        Page loadedPage = PageManager.getInstance().findPage(new File(firstTmlFile).getAbsolutePath().replace(AppPaths.getBasePath(), ""));

        // Without the page no remap can be applied, so the import reports status 1 even though
        // files were already extracted and states or flows registered.
        if(loadedPage == null) {
            return result.withStatus(1);
        }
        // A page that has states marks the result the same way an imported states.json does.
        if( loadedPage.hasStates()) {
            result.setHasStates();
        }

        // feature codes passed on to the caller
        if( loadedPage.hasFeature(201)) {
            // Each of these feature codes that the loaded page reports is copied into the result
            // one at a time.
            result.addFeature(201);
        }

        if( loadedPage.hasFeature(101)) {
            result.addFeature(101);
        }

        if(loadedPage.hasFeature(501)) {
            result.addFeature(501);
        }

        // Details come from the page as loaded after any icon renames were written.
        result.setDetails(loadedPage.getDetails());

        //REASSIGN ANY AVAILABLE FLOW ID'S AND GLOBAL/ANALOG STATE IDS
        if(importStates && analogStates.size() > 0) {
            // State remaps run before flow remaps; each old id is replaced in the page and in
            // every imported flow, and the map is drained as it goes.
            Iterator<Map.Entry<String, String>> it = analogStates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                // Replaces the old id in the page first, then in every imported flow.
                loadedPage.replaceStateId(pair.getKey(), pair.getValue());

                for(Flow flow : flowList) {
                    flow.replaceStateId(pair.getKey(), pair.getValue());
                }
                it.remove(); // avoids a ConcurrentModificationException
            }
        }

        // Flow names are remapped first, then ids, both in the page and in every imported flow.
        if(importFlows) {
            if(analogFlows.size() > 0) {
                Iterator<Map.Entry<String, String>> it = analogFlows.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = it.next();
                    loadedPage.replaceFlowName(pair.getKey(), pair.getValue());

                    for(Flow flow : flowList) {
                        flow.replaceFlowName(pair.getKey(), pair.getValue());
                    }
                    it.remove(); // avoids a ConcurrentModificationException
                }
            }

            // Runs for every imported flow, since each one received a new id; for example, 12 ->
            // 40517 turns references to flow 12 into 40517.
            for (Map.Entry<Integer, Integer> entry : flowReassignments.entrySet()) {
                loadedPage.replaceFlowId(entry.getKey(), entry.getValue());

                for (Flow flow : flowList) {
                    flow.replaceFlowId(entry.getKey(), entry.getValue());
                }
            }
        }

        //REASSIGN IMAGE, AUDIO AND TEXT POINTER NAMES
        Iterator<Map.Entry<String, String>> it = miscItems.entrySet().iterator();
        // Runs whatever the flags are, but miscItems only holds entries whose import flag was set.
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            String oldName = pair.getKey();
            String newName = pair.getValue();

            // The old name is the bare file name from the archive, and the new name is the
            // absolute path on disk.
            loadedPage.replaceMiscFile(oldName, newName);
            for(Flow flow : flowList) {
                flow.replaceMiscFile(oldName, newName);
            }
            it.remove(); // avoids a ConcurrentModificationException
        }
        // Saves the flow registry after the rewrites, then refreshes the pages so the changes are
        // picked up.
        FlowRegistry.getInstance().save();
        PageManager.getInstance().refresh();

        if(fileCounter > 1) {
            /**
             * 99 signals that duplicate pages were renamed
             */
            return result.withStatus(99);
        } else {
            return result.withStatus(0);
        }

    }

    /**
     * Returns true only when file's canonical path lies under folder's canonical path. Canonical
     * paths resolve .. segments and symbolic links, so an entry like ../x is caught. Throws
     * IOException if either path cannot be resolved, which importArchive turns into status 2.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        // The trailing separator stops a sibling such as /imp2 from matching the base /imp as a
        // plain prefix.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Builds the date/time category, with date and time subcategories, and the system category,
     * then adds both to TagRegistry. Each definition pairs a tag with a resolver that takes the
     * definition and the text and returns the text with every occurrence of the tag replaced; if
     * an exception is thrown, the resolver returns the text unchanged.
     */
    public static void registerBuiltins() {

        Category datetimeCat = new Category(Messages.a("DateTime.cat_main"));

        // Unlike the other tags, this one carries its own pattern between braces, so its tag value
        // is only the opening part.
        DynamicTextDefinition datetimeCustom = new DynamicTextDefinition()
                .setId("datetime_custom")
                .setDescription(Messages.a("DynamicText.date_time_custom_date"))
                .setTag("$DateTimeCustom{")
                .setResolver((d, source) -> {
                    try {
                            // Example: the source "Now $DateTimeCustom{HH:mm} ok" gives fromTag
                            // "$DateTimeCustom{HH:mm} ok", startIndex 16 because the brace sits at
                            // index 15, and text "HH:mm" up to the first closing brace.
                            String fromTag = source.substring(source.indexOf("$DateTimeCustom{"));
                            int startIndex = fromTag.indexOf("{") + 1;

                            // Equivalent to substring(startIndex, indexOf("}")); a missing closing
                            // brace yields -1 and throws, which the catch turns into a logged
                            // warning.
                            String text = fromTag.substring(startIndex, startIndex + (fromTag.indexOf("}") - startIndex));
                            ZonedDateTime now = ZonedDateTime.now();
                            // An invalid pattern throws IllegalArgumentException, which is caught
                            // so the source comes back unchanged.
                            DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern(text);
                            // Rebuilds the exact tag text so only occurrences with this same
                            // pattern are replaced; a second tag with a different pattern is left
                            // untouched by this call.
                            String replace = "$DateTimeCustom{" + text + "}";
                            return source.replace(replace, now.format(dateformatter));
                    } catch (Exception e) {
                        Logger.getInstance().warn("DynamicText", "Could not parse custom date: " + e.getMessage());
                        return source;
                    }
                }).activate().markDefault().build();


        datetimeCat.addDefinition(datetimeCustom);

        Category dateCat = new Category(Messages.a("Global.date"));

        // Uses LocalDate, so only the date in the system default zone is formatted.
        DynamicTextDefinition datetimeNumbered = new DynamicTextDefinition()
                .setId("datetime_date_numbers")
                .setDescription(Messages.a("DynamicText.date_time_numbers"))
                .setTag("$date_numeric")
                .setResolver((d, source) -> {
                    try {
                        LocalDate now = LocalDate.now();
                        // yyyy-MM-dd: four-digit year, then zero-padded month and day.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().markDefault().build();

        dateCat.addDefinition(datetimeNumbered);

        DynamicTextDefinition datetimeNumberedRev = new DynamicTextDefinition()
                .setId("datetime_revdate_numbers")
                .setDescription(Messages.a("DynamicText.date_time_numbers_reversed"))
                .setTag("$date_reversed_numeric")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // dd-MM-yyyy: zero-padded day first, separated by hyphens.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().markDefault().build();

        dateCat.addDefinition(datetimeNumberedRev);

        DynamicTextDefinition usDate = new DynamicTextDefinition()
                .setId("datetime_us_date_numbers")
                .setDescription(Messages.a("DynamicText.date_time_numbers_us"))
                .setTag("$date_us_numeric")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // MM/dd/yyyy: month before day, separated by slashes.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().markDefault().build();

        dateCat.addDefinition(usDate);

        DynamicTextDefinition usDate2 = new DynamicTextDefinition()
                .setId("datetime_us_date_numbers2")
                .setDescription(Messages.a("DynamicText.date_time_numbers_us_reverse"))
                .setTag("$date_reverse_us_numeric")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // dd/MM/yyyy: day before month, separated by slashes.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().markDefault().build();

        dateCat.addDefinition(usDate2);

        DynamicTextDefinition dateShort = new DynamicTextDefinition()
                .setId("datetime_date_short")
                .setDescription(Messages.a("DynamicText.date_time_short"))
                .setTag("$date_short")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // E and MMM give abbreviated day and month names in the default locale, so
                        // the text varies with the system language.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("E dd MMM yyyy");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().markDefault().build();

        dateCat.addDefinition(dateShort);

        DynamicTextDefinition dateLong = new DynamicTextDefinition()
                .setId("datetime_date_long")
                .setDescription(Messages.a("DynamicText.date_time_long"))
                .setTag("$date_long")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // EE is still the short day name, while MMMM gives the full month name;
                        // both depend on the locale.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("EE dd MMMM yyyy");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().markDefault().build();

        dateCat.addDefinition(dateLong);

        // From here on, the date tags are set to mode 1 and are not marked default.
        DynamicTextDefinition currentDayOfTheWeek = new DynamicTextDefinition()
                .setId("datetime_current_day_of_week")
                .setMode(1)
                .setDescription(Messages.a("DynamicText.date_time_day_of_week"))
                .setTag("$date_current_day_of_the_week")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();

                        // E: short day name in the default locale.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("E");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        dateCat.addDefinition(currentDayOfTheWeek);

        DynamicTextDefinition currentDayOfTheMonth = new DynamicTextDefinition()
                .setId("datetime_current_day_of_month")
                .setMode(1)
                .setDescription(Messages.a("DynamicText.date_time_day_of_month"))
                .setTag("$date_current_day_of_the_month")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // d: day of the month without padding, 1 to 31.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("d");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        dateCat.addDefinition(currentDayOfTheMonth);

        DynamicTextDefinition currentDayOfTheYear = new DynamicTextDefinition()
                .setId("datetime_current_day_of_year")
                .setMode(1)
                .setDescription(Messages.a("DynamicText.date_time_day_of_year"))
                .setTag("$date_current_day_of_the_year")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // D: day of the year without padding, 1 to 366.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("D");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        dateCat.addDefinition(currentDayOfTheYear);

        DynamicTextDefinition quarterOfTheYear = new DynamicTextDefinition()
                .setId("datetime_quarter_of_the_year")
                .setMode(1)
                .setDescription(Messages.a("DynamicText.date_time_quarter_of_the_year"))
                .setTag("$date_current_quarter_of_the_year")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // Q: quarter as a single digit, 1 to 4.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("Q");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        dateCat.addDefinition(quarterOfTheYear);

        DynamicTextDefinition weekOfTheYear = new DynamicTextDefinition()
                .setId("datetime_week_of_the_year")
                .setMode(1)
                .setDescription(Messages.a("DynamicText.date_time_week_of_year"))
                .setTag("$date_current_week_of_the_year")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // w: week of the week-based year, numbered by the default locale's week
                        // rules.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("w");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        dateCat.addDefinition(weekOfTheYear);

        DynamicTextDefinition currentMonth = new DynamicTextDefinition()
                .setId("datetime_current_month")
                .setMode(1)
                .setDescription(Messages.a("DynamicText.date_time_current_month"))
                .setTag("$date_current_month")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // M: month number without padding, 1 to 12.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("M");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        dateCat.addDefinition(currentMonth);

        DynamicTextDefinition currentYear = new DynamicTextDefinition()
                .setId("datetime_current_year")
                .setMode(1)
                .setDescription(Messages.a("DynamicText.date_time_current_year"))
                .setTag("$date_current_year")
                .setResolver((d, source) -> {
                    try {

                        LocalDate now = LocalDate.now();
                        // yyyy: four-digit year.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("yyyy");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        dateCat.addDefinition(currentYear);

        datetimeCat.addSubcategory(dateCat);

        Category timeCategory = new Category(Messages.a("Global.time"));

        // Time tags use ZonedDateTime in the system default zone.
        DynamicTextDefinition dateTime24 = new DynamicTextDefinition()
                .setId("datetime_time24h")
                .setDescription(Messages.a("DynamicText.date_time_24h"))
                .setTag("$time_24h")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        // HH:mm:ss: 24-hour clock with seconds, each part zero-padded.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("HH:mm:ss");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return source;
                    }
                }).setMode(3).activate().build();

        timeCategory.addDefinition(dateTime24);

        DynamicTextDefinition dateTime12 = new DynamicTextDefinition()
                .setId("datetime_time12h")
                .setDescription(Messages.a("DynamicText.date_time_12h"))
                .setTag("$time_12h")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        // hh:mm a: 12-hour clock with a zero-padded hour and a locale-dependent
                        // AM/PM marker, without seconds.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("hh:mm a");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR (100): " + e);
                        return source;
                    }
                }).activate().markDefault().build();

        timeCategory.addDefinition(dateTime12);

        DynamicTextDefinition currentHourNormal = new DynamicTextDefinition()
                .setId("datetime_current_hour")
                .setDescription(Messages.a("Time.current_hour"))
                .setTag("$CurrentHourNormal")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        // H: hour from 0 to 23 without padding; the HH variant pads to two digits.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("H");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return source;
                    }
                }).setMode(1).activate().build();

        timeCategory.addDefinition(currentHourNormal);

        DynamicTextDefinition currentHour2 = new DynamicTextDefinition()
                .setId("datetime_current_hour_2digits")
                .setDescription(Messages.a("Time.current_hour_2_digits"))
                .setTag("$CurrentHour2Digits")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("HH");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return source;
                    }
                }).setMode(1).activate().build();

        timeCategory.addDefinition(currentHour2);

        DynamicTextDefinition currentMinuteNormal = new DynamicTextDefinition()
                .setId("datetime_current_minute")
                .setDescription(Messages.a("Time.current_minute"))
                .setTag("$CurrentMinuteNormal")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        // m: minute from 0 to 59 without padding.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("m");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return source;
                    }
                }).setMode(1).activate().build();

        timeCategory.addDefinition(currentMinuteNormal);

        DynamicTextDefinition currentMinute2 = new DynamicTextDefinition()
                .setId("datetime_current_minute_2digits")
                .setDescription(Messages.a("Time.current_minute_2_digits"))
                .setTag("$CurrentMinute2Digits")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        // mm: minute zero-padded to two digits.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("mm");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return source;
                    }
                }).setMode(1).activate().build();

        timeCategory.addDefinition(currentMinute2);

        DynamicTextDefinition currentSecondNormal = new DynamicTextDefinition()
                .setId("datetime_current_second")
                .setDescription(Messages.a("Time.current_second"))
                .setTag("$CurrentSecondNormal")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        // s: second without padding; the ss variant pads to two digits.
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("s");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return source;
                    }
                }).setMode(1).activate().build();

        timeCategory.addDefinition(currentSecondNormal);

        DynamicTextDefinition currentSecond2 = new DynamicTextDefinition()
                .setId("datetime_current_second_2digits")
                .setDescription(Messages.a("Time.current_second_2_digits"))
                .setTag("$CurrentSecond2Digits")
                .setResolver((d, source) -> {
                    try {
                        ZonedDateTime now = ZonedDateTime.now();
                        DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("ss");
                        return source.replace(d.getTag(), now.format(dateformatter));
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return source;
                    }
                }).setMode(1).activate().build();

        timeCategory.addDefinition(currentSecond2);


        DynamicTextDefinition msSinceEpoch = new DynamicTextDefinition()
                .setId("Time.current_ms_since_unix_epoch")
                .setDescription(Messages.a("Time.current_ms_since_unix_epoch"))
                .setTag("$MillisSinceEpoch")
                .setResolver((d, source) -> {
                    try {
                        // Milliseconds since the Unix epoch, inserted as a plain decimal number.
                        long millis = System.currentTimeMillis();
                        return source.replace(d.getTag(), millis + "");
                    } catch (Exception e) {
                        System.out.println("STATE PARSING ERROR systems milliseconds: " + e);
                        return source;
                    }
                }).setMode(1).activate().build();

        timeCategory.addDefinition(msSinceEpoch);

        datetimeCat.addSubcategory(timeCategory);

        // Registered only after both subcategories have been attached.
        TagRegistry.getInstance().addCategory(datetimeCat);

        /**
         * System category
         */
        Category systemCat = new Category(Messages.a("System.cat_main"));

        // Mode 6 and withArgument are set on this definition only; its resolver substitutes the
        // os.name property for the tag.
        DynamicTextDefinition IsProcessActive = new DynamicTextDefinition()
                .setId("isProcessActive")
                .setDescription(Messages.a("System.is_process_running"))
                .setTag("$isProcessActive")
                .setMode(6)
                .setResolver((d, source) -> {
                    try {
                        String OS = System.getProperty("os.name");
                        return source.replace(d.getTag(), OS);
                    } catch (Exception e) {
                        return source;
                    }
                }).withArgument().activate().build();

        systemCat.addDefinition(IsProcessActive);

        // System tags read JVM system properties at resolve time; a missing property makes replace
        // throw NullPointerException, and the catch returns the text unchanged.
        DynamicTextDefinition SystemName = new DynamicTextDefinition()
                .setId("systemName")
                .setDescription(Messages.a("System.Name"))
                .setTag("$SystemName")
                .setResolver((d, source) -> {
                    try {
                        String OS = System.getProperty("os.name");
                        return source.replace(d.getTag(), OS);
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        systemCat.addDefinition(SystemName);

        DynamicTextDefinition VersionName = new DynamicTextDefinition()
                .setId("systemVersion")
                .setDescription(Messages.a("System.Version"))
                .setTag("$SystemVersion")
                .setResolver((d, source) -> {
                    try {
                        // os.version: the operating system version string.
                        String OS = System.getProperty("os.version");
                        return source.replace(d.getTag(), OS);
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        systemCat.addDefinition(VersionName);

        DynamicTextDefinition UserDir = new DynamicTextDefinition()
                .setId("userDir")
                .setDescription(Messages.a("User.dir"))
                .setTag("$UserDir")
                .setResolver((d, source) -> {
                    try {
                        // user.dir: the JVM's working directory.
                        String OS = System.getProperty("user.dir");
                        return source.replace(d.getTag(), OS);
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        systemCat.addDefinition(UserDir);

        DynamicTextDefinition UserHome = new DynamicTextDefinition()
                .setId("userHome")
                .setDescription(Messages.a("User.home"))
                .setTag("$UserHome")
                .setResolver((d, source) -> {
                    try {
                        // user.home: the current user's home directory.
                        String OS = System.getProperty("user.home");
                        return source.replace(d.getTag(), OS);
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        systemCat.addDefinition(UserHome);

        DynamicTextDefinition UserName = new DynamicTextDefinition()
                .setId("userName")
                .setDescription(Messages.a("User.name"))
                .setTag("$UserName")
                .setResolver((d, source) -> {
                    try {
                        // user.name: the account name the JVM runs as.
                        String OS = System.getProperty("user.name");
                        return source.replace(d.getTag(), OS);
                    } catch (Exception e) {
                        return source;
                    }
                }).activate().build();

        systemCat.addDefinition(UserName);

        // The system category is added after the date/time category.
        TagRegistry.getInstance().addCategory(systemCat);

    }

    /**
     * Top padding of 8 px separates the row from the content above it.
     */
    public DynamicTextPanel() {
        box.setPadding(new Insets(8, 0, 0, 0));
    }

    /**
     * Trims the text and appends one space so consecutive nodes in the HBox stay visually
     * separated; returns this for chaining.
     */
    public DynamicTextPanel addText(String text) {
        Text container = new Text(text.trim() + " ");
        container.setStyle(textStyle);
        box.getChildren().add(container);
        return this;
    }

    public DynamicTextPanel addBoldText(String boldText) {
        Text titleContainer = new Text(boldText.trim() + " ");
        // Bold style plus the same 36px preferred height that plain text gets.
        titleContainer.setStyle(boldTextStyle + "-fx-pref-height: 36px;");
        box.getChildren().add(titleContainer);
        return this;
    }

    /**
     * Returns the live HBox, not a copy.
     */
    public Node getBox() {
        return box;
    }

    /**
     * Builds a Label rather than a Text, styled bold with a fixed minimum width of 200px written
     * into the style; the title is trimmed and followed by a space, as in addText.
     */
    public DynamicTextPanel addLabel(String title, int minWidth) {
        Label titleContainer = new Label(title.trim() + " ");
        titleContainer.setStyle(boldTextStyle + "-fx-min-width: 200" + "px;");
        box.getChildren().add(titleContainer);
        return this;
    }
}
