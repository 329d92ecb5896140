package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class HeaderValueUpdater extends DelayTimeBase implements ApplicationPanel {
    private static final String[] labels;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 70;
        boolean lastBlock = false;
        while (true) {
            if (dataLength == 0) break;
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0013';
            position = -1;
            key = 4;
            lastBlock = true;
        }
        labels = decoded;
    }

    @Override
    public String getTitle() {
        return labels[1];
    }

    @Override
    public String getDescription() {
        return labels[9];
    }

    @Override
    public String getSubtitle() {
        return labels[10];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    public HeaderValueUpdater() {
        super(4000);
    }

    @Override
    public void applyShotDelay() {
        int isCanceled = TomographyOptionsPanel.getCancelFlag();
        int headerEntryIndex, index;
        EnsembleTrace trace;
        HashMap_Integers<VnsModel.Entry> map;
        HashMap_Integer dataIndexMap;
        Table_Abstract dataTable;
        int columnIndex, dataIndex;
        double sourceValue;

        try {
            if (ensemble.traceCount() < 1) return;

            RefractionContext context = RefractionContext.getInstance();
            VnsModel model = context.getVnsModel();
            if (model == null) return;

            map = model.shotMap;

            headerEntryIndex = ensemble.dictionary().getEntryIndex(labels[8], labels[6]);
            dataIndexMap = context.shotIndexMap();
            dataTable = context.shotTable();
            columnIndex = dataTable.column_indexOfColumn(labels[7]);

            for (index = 0; index < ensemble.traceCount(); index++) {
                trace = ensemble.trace(index);
                dataIndex = dataIndexMap.get(trace.id);
                sourceValue = trace.header().getDouble(headerEntryIndex);

                if (isCanceled != 0) return;

                if (sourceValue > -3000.0 && sourceValue < 3000.0) {
                    dataTable.putDouble(dataIndex, columnIndex, sourceValue);
                    getResults().record(labels[4], labels[7], trace.id, sourceValue);
                }
            }

            model.applyShotValues();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void applyReceiverDelay() {
        int isCanceled = TomographyOptionsPanel.getCancelFlag();
        int headerEntryIndex, index;
        EnsembleTrace trace;
        HashMap_Integers<VnsModel.Entry> map;
        HashMap_Integer dataIndexMap;
        Table_Abstract dataTable;
        int columnIndex, dataIndex;
        double receiverValue;

        try {
            if (ensemble.traceCount() < 1) return;

            RefractionContext context = RefractionContext.getInstance();
            VnsModel model = context.getVnsModel();
            if (model == null) return;

            map = model.receiverMap;

            headerEntryIndex = ensemble.dictionary().getEntryIndex(labels[0], labels[5]);
            dataIndexMap = context.receiverIndexMap();
            dataTable = context.receiverTable();
            columnIndex = dataTable.column_indexOfColumn(labels[3]);

            for (index = 0; index < ensemble.traceCount(); index++) {
                trace = ensemble.trace(index);
                dataIndex = dataIndexMap.get(trace.id);
                receiverValue = trace.header().getDouble(headerEntryIndex);

                if (isCanceled != 0) return;

                if (receiverValue > -3000.0 && receiverValue < 3000.0) {
                    dataTable.putDouble(dataIndex, columnIndex, receiverValue);
                    getResults().record(labels[2], labels[7], trace.id, receiverValue);
                }
            }

            model.applyReceiverValues();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
