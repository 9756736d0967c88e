/*
 * Plain holder of a module's numeric id and display name. Globals keeps lists of these per module
 * type, and EventsList reads the id of the first Events entry.
 */
package com.fenvarix.evesalon.constants;

/**
 * One module of the salon config (modules.<type>[]: module_id, module_name).
 */
public class ModuleModel {
    private int module_id;
    private String module_name;

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }
}
