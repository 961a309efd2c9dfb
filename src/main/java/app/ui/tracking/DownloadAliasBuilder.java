/*
 * Gives each assist action, discovery, flow page and flow stage a text alias, works out which
 * sound and HTML files each one needs, and records in CoreCache whether those files are already on
 * disk. The public register methods walk the configuration and set the alias on each item. Each
 * alias gets a map from file key to state (STATE_NEW when the file is absent, STATE_READY when
 * present), stored in CoreCache.counters, plus an overall state in CoreCache.counts that is ready
 * only when no entry is new. Sound entries are attached to the step per locale through
 * putListener, and URL-to-local-path maps go to setTexts or setStrings. collectPageAliases later
 * reads those listeners and texts back to list the downloads a page still needs in one locale.
 */
package app.ui.tracking;

import app.assist.config.AssistAction;
import app.assist.config.Flow;
import app.assist.config.FlowDiscovery;
import app.assist.config.LocaleSounds;
import app.assist.config.PageConfig;
import app.assist.config.LinkedText;
import app.assist.config.Stage;
import app.assist.config.Step;
import app.assist.config.TourStep;
import app.assist.config.Tooltip;
import app.assist.config.WebContent;
import app.sdk.android.core.config.CoreCache;
import app.core.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builder class to generate download aliases & tracking entries for assist content items.
 */
public class DownloadAliasBuilder {

    private static final String ASSIST_PREFIX = "assist_";
    private static final String FLOW_PREFIX = "flow_";
    private static final String PAGE_PREFIX = "_page_";
    private static final String STAGE_PREFIX = "_stage_";
    private static final String DISCOVERY_PREFIX = "discovery_";
    private static final String PROTOCOL_HTTPS = "https";

    private static final String LOG_ASSIST_ALIAS = "assist downloadAlias : ";
    private static final String LOG_STAGE_ALIAS = "stage downloadAlias : ";
    private static final String LOG_DISCOVERY_ALIAS = "discovery downloadAlias : ";

    /**
     * STATE_NEW marks a file still to be fetched and STATE_READY one already on disk; an alias is
     * ready only when its state map holds no STATE_NEW.
     */
    private static final int STATE_NEW = 0;
    private static final int STATE_READY = 2;

    /**
     * For action id 5 this gives "assist_5".
     */
    private static String assistAlias(int actionId) {
        return ASSIST_PREFIX + actionId;
    }

    /**
     * For flow 3 and page 7 this gives "flow_3_page_7".
     */
    private static String flowAlias(int flowId, int pageId) {
        String alias = FLOW_PREFIX + flowId;
        alias += PAGE_PREFIX + pageId;
        return alias;
    }

    /**
     * For flow 3, page 7 and stage 2 this gives "flow_3_page_7_stage_2", which extends the page
     * alias.
     */
    private static String stageAlias(int flowId, int pageId, int stageId) {
        String alias = FLOW_PREFIX + flowId;
        alias += PAGE_PREFIX + pageId;
        alias += STAGE_PREFIX + stageId;
        return alias;
    }

    private static String discoveryAlias(int discoveryId) {
        return DISCOVERY_PREFIX + discoveryId;
    }

    /**
     * Returns the first entry in the locale's list whose name equals soundName. It returns null
     * when the map or the locale list is missing or empty, or when nothing matches.
     */
    private static LinkedText findAliasEntry(String locale, String soundName,
            Map<String, List<LinkedText>> sounds) {
        if (sounds == null || sounds.isEmpty()) {
            return null;
        }

        List<LinkedText> localeTexts = sounds.get(locale);
        if (localeTexts == null || localeTexts.isEmpty()) {
            return null;
        }

        for (LinkedText text : localeTexts) {
            if (text.name.equals(soundName)) {
                return text;
            }
        }

        return null;
    }

    private static void registerPageAliases(int flowId, int pageId, List<Stage> stages,
            LocaleSounds sounds) {
        if (stages == null || stages.isEmpty()) {
            return;
        }

        for (Stage stage : stages) {
            TourStep instruction = stage.instruction;
            if (instruction == null) {
                continue;
            }

            // Stages without an instruction get no alias and no counters.
            String alias = stageAlias(flowId, pageId, stage.stageId);
            stage.setAlias(alias);

            // Fresh maps per stage, so each alias's counter map holds only that stage's own files.
            Map<String, String> aliases = new HashMap<>();
            Map<String, Integer> states = new HashMap<>();
            addStageEntries(instruction, sounds, states);
            addMediaAliases(instruction, aliases, states);
            instruction.setTexts(aliases);

            Logger.logCore(LOG_STAGE_ALIAS + alias);
            CoreCache.counters.put(alias, states);
            // An empty state map has no STATE_NEW, so a stage needing no files is marked ready.
            int aliasState = !states.containsValue(STATE_NEW) ? STATE_READY : STATE_NEW;
            putAliasState(alias, aliasState);
        }
    }

    private static void registerFlowAliases(int flowId, List<PageConfig> pages,
            LocaleSounds sounds) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        for (PageConfig page : pages) {
            String alias = flowAlias(flowId, page.pageId);
            PageConfig entry = page;
            entry.setAlias(alias);
            // The page's stages are registered under the same flow and page ids, which gives
            // aliases nested below the page alias.
            registerPageAliases(flowId, entry.pageId, entry.stages, sounds);
        }
    }

    private static void addStageEntries(TourStep step, LocaleSounds sounds,
            Map<String, Integer> states) {
        if (sounds == null) {
            return;
        }

        Map<String, List<LinkedText>> allSounds = sounds.sounds;

        if (allSounds == null || allSounds.isEmpty()) {
            return;
        }

        String soundName = step.soundName;
        if (!StringUtils.isNotEmpty(soundName)) {
            return;
        }

        // Every locale in the sound map is tried, whereas addSingleEntry looks at one locale only.
        Iterator<String> localeKeys = allSounds.keySet().iterator();
        while (localeKeys.hasNext()) {
            String locale = localeKeys.next();
            LinkedText entry = findAliasEntry(locale, soundName, allSounds);
            if (entry == null) {
                continue;
            }

            String sound = entry.sound;
            // An entry with no sound file is still attached to the step for its locale, but it
            // adds nothing to the state map, so it never holds the alias back.
            if (StringUtils.isEmpty(sound)) {
                step.putListener(locale, entry);
                continue;
            }

            assignAlias(step, states, locale, entry, sound);
        }
    }

    private static void addSingleEntry(TourStep step, LocaleSounds sounds,
            Map<String, Integer> states, String locale) {
        if (sounds == null) {
            return;
        }

        Map<String, List<LinkedText>> allSounds = sounds.sounds;

        if (allSounds == null || allSounds.isEmpty()) {
            return;
        }

        String soundName = step.soundName;
        if (!StringUtils.isNotEmpty(soundName)) {
            return;
        }

        LinkedText entry = findAliasEntry(locale, soundName, allSounds);

        if (entry == null) {
            return;
        }

        String sound = entry.sound;
        if (StringUtils.isEmpty(sound)) {
            step.putListener(locale, entry);
            return;
        }

        assignAlias(step, states, locale, entry, sound);
    }

    /**
     * The state map key is the built sound filename, while the existence check uses the converted
     * download name; the entry's local path is set before it is attached to the step.
     */
    private static void assignAlias(TourStep step, Map<String, Integer> states, String locale,
            LinkedText entry, String sound) {
        String filename = FileUtils.buildSoundFileName(locale, sound);
        String dlAlias = FileUtils.toFileName(filename);
        entry.setLocalPath(FileUtils.getAbsoluteFilePath(dlAlias));
        step.putListener(locale, entry);

        int state = FileUtils.fileExists(dlAlias) ? STATE_READY : STATE_NEW;
        states.put(filename, state);
    }

    private static void addMediaAliases(TourStep step, Map<String, String> aliases,
            Map<String, Integer> states) {
        Step config = step.assistInfo;
        if (config == null) {
            return;
        }

        String url = config.htmlUrl;
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // Inline HTML needs no download, and its content URLs are skipped too, because this return
        // comes before them.
        if (config.isHtmlInline()) {
            return;
        }

        addUrlAlias(aliases, states, url);

        List<String> contentUrls = config.contentUrls;
        if (contentUrls == null || contentUrls.isEmpty()) {
            return;
        }

        addUrlAliases(aliases, states, contentUrls);
    }

    /**
     * Returns null for a null page. Otherwise it returns a map from download URL to local path,
     * which is empty when nothing is missing.
     */
    public static Map<String, String> collectPageAliases(PageConfig page, String locale) {
        if (page == null) {
            return null;
        }

        Map<String, String> aliases = new HashMap<>();
        gatherPageUrls(locale, aliases, page.stages);
        return aliases;
    }

    private static void gatherPageUrls(String locale, Map<String, String> aliases,
            List<Stage> stages) {
        if (stages == null || stages.isEmpty()) {
            return;
        }

        for (Stage stage : stages) {
            TourStep instruction = stage.instruction;
            if (instruction == null) {
                continue;
            }

            Map<String, LinkedText> listeners = instruction.listeners;
            if (listeners == null || listeners.isEmpty()) {
                continue;
            }

            LinkedText entry = listeners.get(locale);
            if (entry == null) {
                continue;
            }

            // The stage's texts are added only when its sound for this locale is still missing; a
            // stage whose sound file already exists contributes nothing.
            Map<String, String> mediaAliases = buildPageAliasMap(locale, entry);
            if (mediaAliases.isEmpty()) {
                continue;
            }

            aliases.putAll(mediaAliases);
            if (instruction.assistInfo == null) {
                continue;
            }

            Map<String, String> texts = instruction.texts;
            if (texts == null) {
                continue;
            }

            aliases.putAll(texts);
        }
    }

    private static Map<String, String> buildPageAliasMap(String locale, LinkedText entry) {
        Map<String, String> map = new HashMap<>();

        if (entry == null) {
            return map;
        }

        String sound = entry.sound;
        if (StringUtils.isEmpty(sound)) {
            return map;
        }

        String filename = FileUtils.buildSoundFileName(locale, sound);
        filename = FileUtils.toFileName(filename);

        // A sound already on disk yields an empty map, so only pending downloads are listed.
        if (FileUtils.fileExists(filename)) {
            return map;
        }

        String dlUrl = entry.url;
        String dlAlias = FileUtils.getAbsoluteFilePath(filename);
        map.put(dlUrl, dlAlias);
        return map;
    }

    private static void addUrlAliases(Map<String, String> aliases, Map<String, Integer> states,
            List<String> urls) {
        for (String url : urls) {
            if (url != null && !url.isEmpty()) {
                addUrlAlias(aliases, states, url);
            }
        }
    }

    private static void addUrlAlias(Map<String, String> aliases, Map<String, Integer> states,
            String url) {
        String filename = FileUtils.toFileName(url);
        String dlAlias = FileUtils.getAbsoluteFilePath(filename);

        // URLs beginning with "https" are used as they are; any other URL gets CoreCache.baseUrl
        // put in front, so "/media/a.html" becomes baseUrl followed by "/media/a.html".
        String fullUrl = url.startsWith(PROTOCOL_HTTPS) ? url : CoreCache.baseUrl + url;
        aliases.put(fullUrl, dlAlias);

        // The state is keyed by the raw URL, not by the full URL used as the key of the alias map.
        int state = FileUtils.fileExists(url) ? STATE_READY : STATE_NEW;
        states.put(url, state);
    }

    private static void putAliasState(String alias, int state) {
        CoreCache.counts.put(alias, state);
    }

    public static void registerDiscoveryAliases(List<FlowDiscovery> discoveries,
            Map<String, Tooltip> tooltips, LocaleSounds sounds) {
        if (discoveries == null || discoveries.isEmpty()) {
            return;
        }

        for (FlowDiscovery discovery : discoveries) {
            if (discovery == null || discovery.instruction == null) {
                continue;
            }

            int discoveryId = discovery.discoveryId;
            String alias = discoveryAlias(discoveryId);
            Logger.logCore(LOG_DISCOVERY_ALIAS + alias);
            discovery.setAlias(alias);

            Map<String, String> aliases = new HashMap<>();
            Map<String, Integer> states = new HashMap<>();
            // Auto-start discoveries skip their instruction's sound and media entries, so only
            // tooltip and language files can add states for them.
            boolean startup = discovery.autoStart;
            TourStep instruction = discovery.instruction;
            if (!startup) {
                addStageEntries(instruction, sounds, states);
                addMediaAliases(instruction, aliases, states);
                instruction.setTexts(aliases);
            }

            if (tooltips != null && !tooltips.isEmpty()) {
                Tooltip tooltip = tooltips.get(String.valueOf(discoveryId));
                if (tooltip != null) {
                    // addUrlAliases skips a tooltip without an HTML URL.
                    String url = tooltip.htmlUrl;
                    // The tooltip's extras map receives the URL-to-path pair and is then copied
                    // into the discovery's aliases.
                    addUrlAliases(tooltip.extras, states, Collections.singletonList(url));
                    aliases.putAll(tooltip.extras);
                }
            }

            boolean multiLocale = discovery.hasMultipleLocales();
            if (multiLocale) {
                WebContent languageOption = discovery.languageOption;
                if (languageOption != null) {
                    String url = languageOption.htmlUrl;
                    addUrlAliases(languageOption.attributes, states, Collections.singletonList(url));
                    aliases.putAll(discovery.languageOption.attributes);
                }
            }

            int aliasState;

            // An auto-start discovery with no tooltip or language files is marked ready straight
            // away, without storing a counter map or setting strings on the discovery.
            if (startup && states.isEmpty()) {
                aliasState = STATE_READY;
            } else {
                CoreCache.counters.put(alias, states);
                discovery.setStrings(aliases);
                aliasState = !states.containsValue(STATE_NEW) ? STATE_READY : STATE_NEW;
            }

            putAliasState(alias, aliasState);
        }
    }

    public static void registerAssistAliases(List<AssistAction> actions, LocaleSounds sounds) {
        if (actions == null || actions.isEmpty()) {
            return;
        }

        for (AssistAction action : actions) {
            TourStep instruction = action.instruction;
            if (instruction == null) {
                continue;
            }

            String alias = assistAlias(action.actionId);
            action.setAlias(alias);

            Map<String, String> aliases = new HashMap<>();
            Map<String, Integer> states = new HashMap<>();
            // Actions look up their sound only under their own locale code, not under every
            // locale.
            addSingleEntry(instruction, sounds, states, action.localeCode);
            addMediaAliases(instruction, aliases, states);
            instruction.setTexts(aliases);

            Logger.logCore(LOG_ASSIST_ALIAS + alias);
            CoreCache.counters.put(alias, states);
            int aliasState = !states.containsValue(STATE_NEW) ? STATE_READY : STATE_NEW;
            putAliasState(alias, aliasState);
        }
    }

    public static void registerFlowGroups(List<Flow> flowGroups, LocaleSounds sounds) {
        if (flowGroups == null || flowGroups.isEmpty()) {
            return;
        }

        for (Flow flow : flowGroups) {
            int flowId = flow.flowId;
            // Regular and special steps are registered in turn under the same flow id.
            registerFlowAliases(flowId, flow.regularSteps, sounds);
            registerFlowAliases(flowId, flow.specialSteps, sounds);
        }
    }
}
