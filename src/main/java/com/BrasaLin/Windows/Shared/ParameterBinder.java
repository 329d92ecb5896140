package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ParameterBinder {
    private static final String[] messages;
    protected ArrayList<EnsembleBinding> ensembleBindings = new ArrayList();
    protected ArrayList<ParameterBinder.RadioGroup> radioGroups = new ArrayList();
    protected ArrayList<ParameterBinder.TextFieldBinding> textFields = new ArrayList();
    protected ArrayList<ParameterBinder.CheckBoxBinding> checkBoxes = new ArrayList();
    protected ArrayList<ParameterBinder.ComboBoxBinding> comboBoxes = new ArrayList();
    protected ParameterTree parameters;

    // Decodes the message table from two length-prefixed blobs, each with its own seed.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char chunkLength = '\u0014';
        int position = -1;
        boolean secondBlob = false;
        int seed = 20;
        while (true) {
            if (blobLength == 0) break;
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\n';
            position = -1;
            secondBlob = true;
            seed = 115;
        }
        messages = decoded;
    }

    public ParameterBinder() {
    }

    public boolean hasEnsemble(String name) throws Exception {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.EnsembleBinding binding : this.ensembleBindings) {
                try {
                    boolean matches = binding.name.equalsIgnoreCase(name);
                    if (flag) {
                        return matches;
                    }
                    if (matches) {
                        return true;
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
                if (flag) {
                    break;
                }
            }
            return false;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }
    }

    public void addEnsemble(String name, EnsembleSelectionWidget ensemble, String valueDefault, String nameDefault) {
	try {
		try {
        if (name == null) {
           throw new Exception(messages[5]);
        }

		} catch (Exception var16) {
		throw passThrough(var16);
		}

		try {
		if (name.isEmpty()) {
		   throw new Exception(messages[3]);
		}

		} catch (Exception var15) {
		throw passThrough(var15);
		}

		try {
		if (this.isNameTaken(name)) {
		   throw new Exception(messages[1] + name);
		}

		} catch (Exception var14) {
		throw passThrough(var14);
		}

		this.ensembleBindings.add(new ParameterBinder.EnsembleBinding(name, ensemble, valueDefault, nameDefault));
	} catch (Exception var17) {
			ExceptionMonitor.add(var17);
		}
	}

    protected void loadEnsembles() {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.EnsembleBinding binding : this.ensembleBindings) {
                String nameValue = this.parameters.string_get(binding.nameKey, binding.nameDefault);
                String value = this.parameters.string_get(binding.valueKey, binding.valueDefault);
                try {
                    binding.ensemble.setPreferredSelections(value, nameValue);
                    if (!flag && !flag) {
                        continue;
                    }
                    return;
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void saveEnsembles() {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.EnsembleBinding binding : this.ensembleBindings) {
                try {
                    this.parameters.string_put(binding.nameKey, binding.ensemble.getSelectedColumn());
                    this.parameters.string_put(binding.valueKey, binding.ensemble.getSelectedTable());
                    if (!flag && !flag) {
                        continue;
                    }
                    return;
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public boolean hasRadioGroup(String name) throws Exception {
        boolean flag = TableWidget.isSecondaryMode();
        try {
            for (ParameterBinder.RadioGroup group : this.radioGroups) {
                try {
                    boolean matches = group.name.equalsIgnoreCase(name);
                    if (!flag) {
                        return matches;
                    }
                    if (matches) {
                        return true;
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
                if (!flag) {
                    break;
                }
            }
            return false;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }
    }

    public void addRadioGroup(String name, int index) {
        try {
            try {
                if (name == null) {
                    throw new Exception(messages[5]);
                }

                try {
                    if (name.isEmpty()) {
                        throw new Exception(messages[3]);
                    }

                    try {
                        if (this.isNameTaken(name)) {
                            throw new Exception(messages[1] + name);
                        }

                        this.radioGroups.add(new ParameterBinder.RadioGroup(name, index));
                    } catch (Exception var7) {
                        throw passThrough(var7);
                    }
                } catch (Exception var8) {
                    throw passThrough(var8);
                }
            } catch (Exception var9) {
                throw passThrough(var9);
            }
        } catch (Exception var10) {
            ExceptionMonitor.add(var10);
        }

    }

    public void addRadioButton(String name, JRadioButton button) {
        boolean flag = TableWidget.isSecondaryMode();
        try {
            for (ParameterBinder.RadioGroup group : this.radioGroups) {
                try {
                    if (!flag) {
                        return;
                    }
                    if (group.name.equalsIgnoreCase(name)) {
                        group.buttons.add(button);
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void loadRadioGroups() {
        boolean flag = TableWidget.isSecondaryMode();
        try {
            Iterator<ParameterBinder.RadioGroup> groups = this.radioGroups.iterator();
            do {
                if (!groups.hasNext()) {
                    return;
                }
                ParameterBinder.RadioGroup group = groups.next();
                try {
                    if (!flag) {
                        return;
                    }
                    if (group.buttons.size() < 1) {
                        continue;
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
                Iterator<JRadioButton> buttons = group.buttons.iterator();
                while (true) {
                    if (buttons.hasNext()) {
                        JRadioButton button = buttons.next();
                        try {
                            button.setSelected(false);
                            if (!flag) {
                                break;
                            }
                            if (flag) {
                                continue;
                            }
                        } catch (Exception ex) {
                            throw passThrough(ex);
                        }
                    }
                    int selected = this.parameters.int_get(group.name, group.index);
                    selected = Math.max(0, selected);
                    selected = Math.min(group.buttons.size() - 1, selected);
                    group.buttons.get(selected).setSelected(true);
                    break;
                }
            } while (flag);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void saveRadioGroups() {
        boolean flag = TableWidget.isSecondaryMode();
        try {
            Iterator<ParameterBinder.RadioGroup> groups = this.radioGroups.iterator();
            nextGroup:
            while (true) {
                boolean hasNext = groups.hasNext();
                scan:
                while (hasNext) {
                    ParameterBinder.RadioGroup group = groups.next();
                    this.parameters.int_put(group.name, group.index);
                    if (!flag) {
                        return;
                    }
                    int index = 0;
                    while (index < group.buttons.size()) {
                        hasNext = group.buttons.get(index).isSelected();
                        if (!flag) {
                            continue scan;
                        }
                        if (hasNext) {
                            this.parameters.int_put(group.name, index);
                            break;
                        }
                        index++;
                        if (!flag) {
                            break;
                        }
                    }
                    if (!flag) {
                        return;
                    }
                    continue nextGroup;
                }
                return;
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void addTextField(String name, JTextField field, String defaultValue) throws Exception {
        try {
            try {
                if (defaultValue == null) {
                    throw new Exception(messages[6]);
                }

                try {
                    if (name == null) {
                        throw new Exception(messages[5]);
                    }

                    try {
                        if (field == null) {
                            throw new Exception(messages[7]);
                        }

                        try {
                            if (name.isEmpty()) {
                                throw new Exception(messages[3]);
                            }

                            try {
                                if (this.isNameTaken(name)) {
                                    throw new Exception(messages[1] + name);
                                }

                                this.textFields.add(new ParameterBinder.TextFieldBinding(name, field, defaultValue));
                            } catch (Exception var10) {
                                throw passThrough(var10);
                            }
                        } catch (Exception var11) {
                            throw passThrough(var11);
                        }
                    } catch (Exception var12) {
                        throw passThrough(var12);
                    }
                } catch (Exception var13) {
                    throw passThrough(var13);
                }
            } catch (Exception var14) {
                throw passThrough(var14);
            }
        } catch (Exception var15) {
            ExceptionMonitor.add(var15);
        }

    }

    public boolean hasTextField(String name) throws Exception {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.TextFieldBinding binding : this.textFields) {
                try {
                    boolean matches = binding.name.equalsIgnoreCase(name);
                    if (flag) {
                        return matches;
                    }
                    if (matches) {
                        return true;
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
                if (flag) {
                    break;
                }
            }
            return false;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }
    }

    protected void loadTextFields() {
        boolean flag = TableWidget.isSecondaryMode();
        try {
            for (ParameterBinder.TextFieldBinding binding : this.textFields) {
                String value = this.parameters.string_get(binding.name, binding.defaultValue);
                try {
                    binding.field.setText(value);
                    if (flag && flag) {
                        continue;
                    }
                    return;
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void saveTextFields() {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.TextFieldBinding binding : this.textFields) {
                try {
                    this.parameters.string_put(binding.name, binding.field.getText());
                    if (!flag && !flag) {
                        continue;
                    }
                    return;
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void addCheckBox(String name, JCheckBox checkBox, boolean value) throws Exception {
        try {
            try {
                if (name == null) {
                    throw new Exception(messages[4]);
                }

                try {
                    if (checkBox == null) {
                        throw new Exception(messages[8]);
                    }

                    try {
                        if (name.isEmpty()) {
                            throw new Exception(messages[2]);
                        }

                        try {
                            if (this.isNameTaken(name)) {
                                throw new Exception(messages[0] + name);
                            }

                            this.checkBoxes.add(new ParameterBinder.CheckBoxBinding(name, checkBox, value));
                        } catch (Exception var10) {
                            throw passThrough(var10);
                        }
                    } catch (Exception var11) {
                        throw passThrough(var11);
                    }
                } catch (Exception var12) {
                    throw passThrough(var12);
                }
            } catch (Exception var13) {
                throw passThrough(var13);
            }
        } catch (Exception var14) {
            ExceptionMonitor.add(var14);
        }

    }

    public boolean hasCheckBox(String name) throws Exception {
        boolean flag = TableWidget.isSecondaryMode();
        try {
            for (ParameterBinder.CheckBoxBinding binding : this.checkBoxes) {
                try {
                    boolean matches = binding.name.equalsIgnoreCase(name);
                    if (!flag) {
                        return matches;
                    }
                    if (matches) {
                        return true;
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
                if (!flag) {
                    break;
                }
            }
            return false;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }
    }

    protected void loadCheckBoxes() {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.CheckBoxBinding binding : this.checkBoxes) {
                boolean selected = this.parameters.bool_get(binding.name, binding.value);
                try {
                    binding.checkBox.setSelected(selected);
                    if (!flag && !flag) {
                        continue;
                    }
                    return;
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void saveCheckBoxes() {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.CheckBoxBinding binding : this.checkBoxes) {
                try {
                    this.parameters.bool_put(binding.name, binding.checkBox.isSelected());
                    if (!flag && !flag) {
                        continue;
                    }
                    return;
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void addComboBox(String name, JComboBox<String> comboBox, int index) throws Exception {
        try {
            try {
                if (name == null) {
                    throw new Exception(messages[5]);
                }

                try {
                    if (comboBox == null) {
                        throw new Exception(messages[7]);
                    }

                    try {
                        if (name.isEmpty()) {
                            throw new Exception(messages[3]);
                        }

                        try {
                            if (this.isNameTaken(name)) {
                                throw new Exception(messages[1] + name);
                            }

                            this.comboBoxes.add(new ParameterBinder.ComboBoxBinding(name, comboBox, index));
                        } catch (Exception var10) {
                            throw passThrough(var10);
                        }
                    } catch (Exception var11) {
                        throw passThrough(var11);
                    }
                } catch (Exception var12) {
                    throw passThrough(var12);
                }
            } catch (Exception var13) {
                throw passThrough(var13);
            }
        } catch (Exception var14) {
            ExceptionMonitor.add(var14);
        }

    }

    public boolean hasComboBox(String name) throws Exception {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.ComboBoxBinding binding : this.comboBoxes) {
                try {
                    boolean matches = binding.name.equalsIgnoreCase(name);
                    if (flag) {
                        return matches;
                    }
                    if (matches) {
                        return true;
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
                if (flag) {
                    break;
                }
            }
            return false;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }
    }

    protected void loadComboBoxes() {
        boolean flag = TableWidget.isPrimaryMode();
        try {
            for (ParameterBinder.ComboBoxBinding binding : this.comboBoxes) {
                int selected = this.parameters.int_get(binding.name, binding.index);
                try {
                    if (flag) {
                        return;
                    }
                    if (selected >= 0 && selected < binding.comboBox.getItemCount()) {
                        binding.comboBox.setSelectedIndex(selected);
                    }
                    if (flag) {
                        return;
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void saveComboBoxes() {
        boolean flag = TableWidget.isSecondaryMode();
        try {
            for (ParameterBinder.ComboBoxBinding binding : this.comboBoxes) {
                try {
                    this.parameters.int_put(binding.name, binding.comboBox.getSelectedIndex());
                    if (flag && flag) {
                        continue;
                    }
                    return;
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public ParameterTree getParameters() {
        return this.parameters;
    }

    public void setParameters(ParameterTree parameters) {
		try {
        this.parameters = parameters;
        this.loadAll();
		} catch (Exception var2) {
			ExceptionMonitor.add(var2);
		}

    }

    public void loadAll() {
	try {
        if (this.parameters != null) {
           this.loadTextFields();
           this.loadRadioGroups();
           this.loadEnsembles();
           this.loadCheckBoxes();
           this.loadComboBoxes();
        }
	} catch (Exception var2) {
		ExceptionMonitor.add(var2);
	}

    }

    public void saveAll() {
    	try {
    	if (parameters != null) {
    		saveTextFields();
    		saveRadioGroups();
    		saveEnsembles();
    		saveCheckBoxes();
    		saveComboBoxes();
    	}
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }

    public boolean isNameTaken(String name) throws Exception {
		try {
			if (!this.hasTextField(name) && !this.hasRadioGroup(name) && !this.hasEnsemble(name) && !this.hasCheckBox(name) && !this.hasComboBox(name)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
   	}

    private static Exception passThrough(Exception ex) {
        return ex;
    }

    protected class ComboBoxBinding {
        public JComboBox<String> comboBox;
        public String name;
        public int index;

        public ComboBoxBinding(String name, JComboBox<String> comboBox, int index) {
            this.name = name;
            this.index = index;
            this.comboBox = comboBox;
        }
    }

    protected class CheckBoxBinding {
        public JCheckBox checkBox;
        public String name;
        public boolean value;

        public CheckBoxBinding(String name, JCheckBox checkBox, boolean value) {
            this.name = name;
            this.value = value;
            this.checkBox = checkBox;
        }
    }

    protected class TextFieldBinding {
        public JTextField field;
        public String name;
        public String defaultValue;

        public TextFieldBinding(String name, JTextField field, String defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            if (this.defaultValue.isEmpty()) {
                this.defaultValue = "";
            }

            this.field = field;
        }
    }

    protected class RadioGroup {
        public ArrayList<JRadioButton> buttons = new ArrayList();
        public String name;
        public int index;

        public RadioGroup(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public void addButton(JRadioButton button) {
            if (button != null) {
                this.buttons.add(button);
            }

        }
    }

    protected class EnsembleBinding {
        private static final String[] messages;
        public EnsembleSelectionWidget ensemble;
        public String name;
        public String valueKey;
        public String nameKey;
        public String valueDefault;
        public String nameDefault;

        // Decodes the key suffixes from a length-prefixed blob.
        static {
            String[] decoded = new String[2];
            int count = 0;
            String blob = "";
            int blobLength = "".length();
            char chunkLength = '\u0007';
            int position = -1;
            while (true) {
                if (blobLength == 0) break;
                position++;
                char[] chars = blob.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 3;
                            break;
                        case 1:
                            mask = 56;
                            break;
                        case 2:
                            mask = 89;
                            break;
                        case 3:
                            mask = 48;
                            break;
                        case 4:
                            mask = 83;
                            break;
                        case 5:
                            mask = 59;
                            break;
                        default:
                            mask = 27;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (71 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(position);
                    continue;
                }
                break;
            }
            messages = decoded;
        }

        public EnsembleBinding(String name, EnsembleSelectionWidget ensemble, String valueDefault, String nameDefault) {
            boolean flag = TableWidget.isPrimaryMode();
            this.ensemble = ensemble;
            this.name = name;
            this.valueKey = name + messages[1];
            this.nameKey = name + messages[0];
            this.valueDefault = valueDefault;
            this.nameDefault = nameDefault;
            if (RefractionContext.getCounter() != 0) {
                TableWidget.setPrimaryMode(!flag);
            }

        }
    }
}
