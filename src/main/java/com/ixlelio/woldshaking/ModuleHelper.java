/*
 * Builds the app's menu by keeping the incoming server entries whose page type passes the content
 * check, appending locally defined module entries, and then moving each module entry to a position
 * read from resources. Module entries are built from string arrays (names, icon names, sub entry
 * types) read through the Resources of the activity given to the constructor. getModuleMenuEntries
 * is the entry point: it creates the module entries, filters and appends, and then calls
 * setModulePositions, which relies on the isModule flag set during appending. The static getModule
 * lookup returns null for every sub entry type.
 */
package com.ixlelio.woldshaking;

import android.app.Activity;
import android.content.res.Resources;

import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.helper.WSUtils;

import java.util.ArrayList;

class ModuleHelper {
    /**
     * Case label for the switch in getModule; a sub entry type equal to it takes the first branch.
     */
    private final static String MODULE_1 = "";

    /**
     * Taken from the activity once, then used to read the module arrays on every getter call.
     */
    private Resources mResources;

    ModuleHelper(Activity context){
        mResources = context.getResources();
    }

    /**
     * Reads the sub entry type from the entry's settings and hands sdk and audio_session_id
     * unchanged to the string overload.
     */
    static LocalFragment getModule(WorldShakingSDK sdk, WSSettings.WSMenu entry, int audio_session_id){
        String sub_entry_type = entry.getSettings().getSubentrytype();

        return getModule(sdk, sub_entry_type, audio_session_id);
    }

    /**
     * Both branches assign null, so every sub entry type yields null; a null sub_entry_type throws
     * NullPointerException in the string switch before any case is chosen.
     */
    private static LocalFragment getModule(WorldShakingSDK sdk, String sub_entry_type, int audio_session_id){
        LocalFragment module_fragment;

        switch (sub_entry_type){
            case MODULE_1: //Not used at the moment
                module_fragment = null;
                break;
            default:
                module_fragment = null;
        }

        return module_fragment;
    }

    WSSettings.WSMenu[] getModuleMenuEntries(WSSettings.WSMenu[] menu, int module_numbers){
        ArrayList<WSSettings.WSMenu> menus = new ArrayList<>();

        // Create local Modules
        WSSettings.WSMenu[] module_menus = getModuleMenu(module_numbers);


        // An entry that throws, such as a null entry or null settings, is logged and skipped.
        for(int count = 0; count < menu.length;count++) {
            try {
                WSSettings.WSMenu entry = menu[count];
                // The position is set before the validity check, so kept entries keep their index
                // in the incoming array: for [X,Y,Z] with Y rejected, X keeps 0 and Z keeps 2.
                entry.setPosition(count);
                if(WSUtils.isValidContentPageType(entry.getSettings().getPagetype())) {
                    menus.add(entry);
                }
            } catch (Exception e) {
                GNTLog.e("Type not supported");
            }
        }
        // A module whose creation failed is null here; setIsModule then throws, the exception is
        // caught and that module is left out.
        for(int count = 0; count < module_numbers;count++){

            try{
                // The isModule flag is what filterModules and setModulePositions use to find the
                // entries to move.
                module_menus[count].setIsModule(true);
                module_menus[count].setPosition(count);
                menus.add(module_menus[count]);
            } catch(Exception e){
                GNTLog.e("Error adding entry");
            }
        }

        // Set module positions
        int[] module_positions = getModulePositions();

        menus = setModulePositions(menus, module_positions);

        return menus.toArray(new WSSettings.WSMenu[menus.size()]);
    }

    /**
     * WSMenu is an inner class, so each entry is created through a new enclosing WSSettings
     * instance.
     */
    private WSSettings.WSMenu[] getModuleMenu(int module_menu_length){
        WSSettings.WSMenu[] menu = new WSSettings.WSMenu[module_menu_length];
        WSSettings.WSMenuSettings[] menu_settings = initializeLocalMenuSettings(module_menu_length);

        for(int count = 0; count < menu.length; count++){
            try{
                menu[count] = ((new WSSettings()).new WSMenu());
                menu[count].setSettings(menu_settings[count]);
            } catch (Exception e){
                GNTLog.e("Error menu not initialized");
                e.printStackTrace();
            }
        }

        return menu;
    }

    private WSSettings.WSMenuSettings[] initializeLocalMenuSettings(int module_length){
        WSSettings.WSMenuSettings[] menu_settings = new WSSettings.WSMenuSettings[module_length];

        // Each field is set from the resource arrays at the same index. If module_length exceeds
        // an array's length, the lookup throws ArrayIndexOutOfBoundsException after the settings
        // object exists, so that object keeps only the fields set before the failing line.
        for(int count = 0; count < menu_settings.length;count++){
            try{
                menu_settings[count] = ((new WSSettings()).new WSMenuSettings());
                // Each getter call rereads the whole array from Resources.
                menu_settings[count].setIcon(getModuleIconNames()[count]);
                // Ids and counters are fixed placeholders of "0" because these entries are built
                // locally rather than received with the menu.
                menu_settings[count].setContainer_id("0");
                menu_settings[count].setContent_id("0");
                menu_settings[count].setFeatured(0);
                menu_settings[count].setItem_id("0");
                menu_settings[count].setParent_app_id("0");
                menu_settings[count].setPagetype("extramodule");
                menu_settings[count].setAddtohotbar(false);
                menu_settings[count].setSubentrytype(getModuleSubEntryTypes()[count]);
                menu_settings[count].setTitle(getModuleNames()[count]);
                menu_settings[count].setSearch_query("");
                menu_settings[count].setRoot_content_id("0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return menu_settings;
    }

    private String[] getModuleNames(){
        return mResources.getStringArray(R.array.module_names);
    }

    private String[] getModuleIconNames(){
        return mResources.getStringArray(R.array.module_icon_names);
    }

    private String[] getModuleSubEntryTypes(){
        return mResources.getStringArray(R.array.module_sub_entry_types);
    }

    private int[] getModulePositions(){
        return mResources.getIntArray(R.array.module_positions);
    }

    /**
     * Works when the positions are ascending and each is at or below the module's current index.
     * Example: [A,B,C,M] with position [1]: tmp=B, remove M gives [A,B,C], set 1 gives [A,M,C],
     * insert B at 2 gives [A,M,B,C]. The list size is unchanged.
     */
    private static ArrayList<WSSettings.WSMenu> setModulePositions(ArrayList<WSSettings.WSMenu> menus, int[] position){

        // Advances once per module entry met, so it indexes position and modules in step.
        int module_counter = 0;

        ArrayList<WSSettings.WSMenu> modules = filterModules(menus);

        // A mismatch is only logged. With fewer positions than modules, position[module_counter]
        // throws ArrayIndexOutOfBoundsException, which the catch below handles.
        if(modules.size() != position.length){
            GNTLog.e("Error: Module entries not matching");
        }

        // Move each module entry to its configured position, shifting the displaced entry back by one
        try {
            // menus.size() is read on every pass. The remove, set and add sequence leaves the size
            // unchanged, so the bound stays the same.
            for(int count = 0; count < menus.size(); count++){
                if(menus.get(count).isModule()){
                    // A module already at its position stays where it is.
                    if(position[module_counter] != count) {
                        WSSettings.WSMenu tmp_entry = menus.get(position[module_counter]);
                        menus.remove(count);
                        // The module is taken from the filtered list by its order, not from menus
                        // at count.
                        menus.set(position[module_counter], modules.get(module_counter));
                        menus.add(position[module_counter] + 1, tmp_entry);
                    }
                    module_counter++;
                }
            }
        } catch(IndexOutOfBoundsException e ){
            e.printStackTrace();
        }

        return menus;
    }

    /**
     * Collects the flagged entries in list order, which is the order setModulePositions consumes
     * the positions in.
     */
    private static ArrayList<WSSettings.WSMenu> filterModules(ArrayList<WSSettings.WSMenu> menus) {
        ArrayList<WSSettings.WSMenu> modules = new ArrayList<>();

        for (int count = 0; count < menus.size(); count++) {
            try {
                if (menus.get(count).isModule()) {
                    WSSettings.WSMenu module_entry = menus.get(count);
                    modules.add(module_entry);
                }
            } catch (
                    IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
        }

        return modules;
    }
}
