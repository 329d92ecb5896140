package com.BrasaLin.Tools;

// the slots of a dock panel and the kinds of tool buttons, each with its text.
public enum DockArea {
	Basemap("Basemap"),
	Sequence("Sequence"),
	Wiggle("Wiggle"),
	Profile("Profile"),
	Diagram("Diagram"),
	PickControl("Pick control"),
	FileNew("New"),
	FileOpen("Open"),
	FileSave("Save"),
	FileSaveAs("Save as"),
	Refresh("Refresh"),
	Add("Add"),
	Delete("Delete"),
	DeleteAll("Delete all"),
	Color("Color");

	public final String text;

	DockArea(String text) {
		this.text = text;
	}
}
