/*
 * Turns one "@param" doc line into a parameter's type, description and list of allowed options.
 * The static parse method does all the work; the getters only expose the fields it filled.
 */
package app.quadavik.model;

import app.state.DesktopUtils;

import java.util.ArrayList;

public final class Param {
	private String type;
	private String description;
	private ArrayList<String> options = new ArrayList<>();
	
	public static Param parse(String line) {
		Param param = new Param();
		String sParam = line.replace("* @param", "").trim();
		
		param.type = DesktopUtils.between(sParam, "{", "}");
		
		String rest = sParam.replace("{"+param.type+"}", "");
		String options = DesktopUtils.between(rest, "{", "}");
		if(options != null && !options.isBlank()) {
			String[] sOptions = options.replace("{","").replace("}", "").split(",");
			for(String option : sOptions) {
				if(!option.trim().isBlank()) {
					param.options.add(option.trim());
				}
			}
			// The description is cut at the first remaining "{", so the options block is kept out
			// of it.
			int sta = rest.indexOf("{");
			rest = rest.substring(0,sta).replace("{","");
		}
		
		param.description = rest.trim();
		
		return param;
	}

	public final String getType() {
		return type;
	}
	
	public final String getDescription() {
		return description;
	}
	
	/**
	 * Returns the list itself rather than a copy, so a caller that changes it changes this Param.
	 */
	public final ArrayList<String> getOptions(){
		return options;
	}
}
