/*
 * Assembles the four-page SEG-Y wizard around one SegyImportSettings and, when the dialog is
 * accepted, queues a SegyImport action built from it. create hands every page the same settings
 * object, so whatever the pages write ends up in one place; show creates the settings, runs the
 * dialog and calls startImport only when wizard.accepted is set.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

/**
 * The wizard that makes a new statics project from SEG-Y files: its pages fill one
 * SegyImportSettings, from which the import of the project is queued.
 */
public class SegyImportWizard
{
    public static WizardDialog create(SegyImportSettings settings)
    {
        ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
        // Page order is dictionary, files, project, then the import options.
        pages.add(new WizardDialog.WizardPage(new SegyFileWizardPage(settings), "SEG-Y dictionary", "The dictionary of the trace headers"));
        pages.add(new WizardDialog.WizardPage(new SegyFileWizardPage2(settings), "SEG-Y files", "The files to import"));
        pages.add(new WizardDialog.WizardPage(new SegyOptionsWizardPage(settings), "Project", "The new project"));
        pages.add(new WizardDialog.WizardPage(new SegyImportPanel(settings), "Import options", "Options of the import"));
        return new WizardDialog(pages, "New project from SEG-Y files", 800, 700);
    }

    public static SegyImport startImport(SegyImportSettings settings)
    {
        SegyImport action = new SegyImport();
        // The settings are written into the action's parameters and the dictionary is handed over
        // separately before the action is queued.
        settings.save(action.parameters);
        action.inputDictionary = settings.dictionary;
        // The import is queued on the shared action queue, not run here; the returned action is
        // the same object that was queued.
        RefractionContext.getInstance().getActions().enqueue(action);
        return action;
    }

    public static void show()
    {
        try
        {
            SegyImportSettings settings = new SegyImportSettings();
            WizardDialog wizard = create(settings);
            wizard.showDialog();
            if (wizard.accepted) startImport(settings);
        }
        catch (Exception e)
        { ExceptionMonitor.add(e); }
    }
}
