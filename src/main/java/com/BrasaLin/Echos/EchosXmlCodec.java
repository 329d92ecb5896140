package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.GatherLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the XML headers that describe Echos trace records, and
 * loads Echos gathers and traces from them.
 */
public class EchosXmlCodec
{
    private static final String[] headerNames;

    public static final String rootTag;
    public static final String surveyAttr;
    public static final String lineAttr;
    public static final String gatherAttr;
    public static final String traceIdAttr;
    public static final String indexAttr;
    public static final String sampleCountAttr;

    // Decodes the string table from two encoded blobs of length-prefixed entries.
    static
    {
        String[] scratch = new String[50];
        int count = 0;
        String blob = "";
        int blobLength = ""
            .length();
        int chunkLength = '\u0018';
        int offset = -1;
        int key = 103;
        boolean lastBlob = false;

        while (true)
        {
            if (blobLength == 0) break;
            offset++;
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++)
            {
                int mask;

                switch (i % 7)
                {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 11;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            scratch[count++] = new String(chars).intern();

            if ((offset += chunkLength) < blobLength)
            {
                chunkLength = blob.charAt(offset);
                continue;
            }

            if (lastBlob)
            {
                break;
            }

            blob = "";
            blobLength = ""
                .length();
            chunkLength = '\u0005';
            offset = -1;
            key = 109;
            lastBlob = true;
        }

        headerNames = scratch;

        surveyAttr = headerNames[48];
        lineAttr = headerNames[2];
        sampleCountAttr = headerNames[18];
        gatherAttr = headerNames[29];
        rootTag = headerNames[17];
        indexAttr = headerNames[42];
        traceIdAttr = headerNames[28];
    }

    /**
     * Build the XML header string for an Echos file record.
     */
    public static String toXmlString(XtParadigmFileRec record, String surveyLine,
        String gatherName, int sampleCount) throws Exception
    {
        try
        {
            return buildRecordXml(record.getTraceId(), record.getSurveyName(),
                surveyLine, gatherName, record.getTraceIndex(), sampleCount);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Build a canonical XML header string from raw Echos identifiers.
     */
    public static String buildRecordXml(long traceId, String surveyName, String surveyLine,
        String gatherName, int traceIndex, int sampleCount) throws Exception
    {
        try
        {
            Document document = Tools_XML.createDocument();
            Element root = document.createElement(rootTag);
            document.appendChild(root);

            root.setAttribute(lineAttr, surveyLine);
            root.setAttribute(gatherAttr, gatherName);
            root.setAttribute(traceIdAttr, Long.toString(traceId));
            root.setAttribute(surveyAttr, surveyName);
            root.setAttribute(sampleCountAttr, Integer.toString(sampleCount));
            root.setAttribute(indexAttr, Integer.toString(traceIndex));

            return Tools_XML.writeDocumentToString(document);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Parse an Echos XML header into a HeaderInfo.
     *
     * Errors are reported to the ExceptionMonitor; the returned instance then keeps its default values.
     *
     * @param xml the header XML.
     * @return a HeaderInfo instance.
     */
    public static HeaderInfo parseHeaderXml(final String xml)
    {
        HeaderInfo info = new HeaderInfo();

        try
        {
            final Document document = Tools_XML.readDocumentFromString(xml);
            Element headerElement = null;
            if (document.hasChildNodes()) {

                NodeList children = document.getChildNodes();

                for (int i = 0, n = children.getLength(); i < n; i++) {

                    final Node node = children.item(i);

                    if (node instanceof Element) {

                        final Element candidate = (Element) node;

                        if (candidate.getNodeName().equals(rootTag))
                        {
                            headerElement = candidate;
                        }
                    }
                }
            }

            if (headerElement == null) {

                throw new Exception(headerNames[39]);
            }

            String gatherName = "";
            String surveyLine = "";
            String surveyName = "";
            int traceIndex = -1;
            int sampleCount = 0;
            long traceId = 0L;
            String traceIdText = "";
            String sampleCountText = "";
            String traceIndexText = "";

            if (headerElement.hasAttribute(lineAttr))
            {
                surveyLine = headerElement.getAttribute(lineAttr);
            }
            else
            {
                throw new Exception(headerNames[9]);
            }

            if (headerElement.hasAttribute(gatherAttr))
            {
                gatherName = headerElement.getAttribute(gatherAttr);
            }
            else
            {
                throw new Exception(headerNames[14]);
            }

            if (headerElement.hasAttribute(sampleCountAttr))
            {
                sampleCountText = headerElement.getAttribute(sampleCountAttr);
            }
            else
            {
                throw new Exception(headerNames[47]);
            }

            if (headerElement.hasAttribute(indexAttr))
            {
                traceIndexText = headerElement.getAttribute(indexAttr);
                traceIndex = Integer.parseInt(traceIndexText);
            }

            if (headerElement.hasAttribute(traceIdAttr))
            {
                traceIdText = headerElement.getAttribute(traceIdAttr);
            }
            else
            {
                throw new Exception(headerNames[47]);
            }

            if (headerElement.hasAttribute(surveyAttr))
            {
                surveyName = headerElement.getAttribute(surveyAttr);
            }
            else
            {
                throw new Exception(headerNames[19]);
            }

            traceId = Long.parseLong(traceIdText);
            sampleCount = Integer.parseInt(sampleCountText);

            info.gatherName = gatherName;
            info.surveyLine = surveyLine;
            info.surveyName = surveyName;
            info.traceIndex = traceIndex;
            info.sampleCount = sampleCount;
            info.traceId = traceId;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return info;
    }

    /**
     * Reconstruct a gather record by resolving the XML header back to the native Echos structures.
     *
     * The method opens the matching survey via EchosLoader, locates the target trace record, and
     * wraps the native XtParadigmTraceFile in a GatherRecord.
     *
     * @param xml           header XML describing the record.
     * @param traceSchema   reusable trace dictionary describing the record layout.
     * @return a GatherRecord instance.
     * @throws Exception    when the header is malformed, the gather cannot be resolved, or the native layer fails.
     */
    public static GatherRecord loadGatherFromXml(final String xml, GatherLayout traceSchema) throws Exception
    {
        try
        {
            Document document = Tools_XML.readDocumentFromString(xml);
            Element headerElement = null;
            if (document.hasChildNodes()) {

                NodeList children = document.getChildNodes();

                for (int i = 0, n = children.getLength(); i < n; i++) {

                    final Node node = children.item(i);

                    if (node instanceof Element) {

                        final Element candidate = (Element) node;

                        if (candidate.getNodeName().equals(rootTag))
                        {
                            headerElement = candidate;
                        }
                    }
                }
            }

            if (headerElement == null) {

                throw new Exception(headerNames[39]);
            }

            String gatherName = "";
            String surveyLine = "";
            int traceIndex = -1;
            String surveyName = "";
            String traceIdText = "";
            String sampleCountText = "";
            int sampleCount = 0;
            long traceId = 0L;

            if (headerElement.hasAttribute(lineAttr))
            {
                surveyLine = headerElement.getAttribute(lineAttr);
            }
            else
            {
                throw new Exception(headerNames[9]);
            }

            if (headerElement.hasAttribute(gatherAttr))
            {
                gatherName = headerElement.getAttribute(gatherAttr);
            }
            else
            {
                throw new Exception(headerNames[14]);
            }

            if (headerElement.hasAttribute(sampleCountAttr))
            {
                sampleCountText = headerElement.getAttribute(sampleCountAttr);
            }
            else
            {
                throw new Exception(headerNames[47]);
            }

            if (headerElement.hasAttribute(traceIdAttr))
            {
                traceIdText = headerElement.getAttribute(traceIdAttr);
            }
            else
            {
                throw new Exception(headerNames[47]);
            }

            if (headerElement.hasAttribute(headerNames[30]))
            {
                String traceIndexText = headerElement.getAttribute(indexAttr);
                traceIndex = Integer.parseInt(traceIndexText);
            }

            if (headerElement.hasAttribute(surveyAttr))
            {
                surveyName = headerElement.getAttribute(surveyAttr);
            }
            else
            {
                throw new Exception(headerNames[19]);
            }

            traceId = Long.parseLong(traceIdText);
            sampleCount = Integer.parseInt(sampleCountText);

            // Ensure the native layer is available before we attempt to open the gather.
            boolean b2 = EchosLoader.loadNativeLibrary();

            if (!b2)
            {
                Exception classLoadException = EchosLoader.getLastException();
                boolean classLoaded = EchosLoader.isLoaded();
                boolean dylibPresent = EchosLoader.isAvailable();
                String message = headerNames[24];

                if (!classLoaded)
                {
                    message = headerNames[49];
                }

                if (!dylibPresent)
                {
                    message = headerNames[32];
                }

                String reason = "";

                if (classLoadException != null) {

                    reason = classLoadException.getMessage();
                }

                message = message + headerNames[31] + reason;

                throw new Exception(message);
            }

            // Open the survey so we can iterate its file records.
            XtParadigmSurvey survey = EchosLoader.openSurvey(gatherName, surveyLine, sampleCount);
            if (survey == null) {
                throw new Exception(headerNames[45] + gatherName + "" + surveyLine);
            }

            /**
             * After opening the survey, we iterate the file records looking for the specific traceId associated with the request.
             */
            XtParadigmFileRecList traceDictionaryFileRecList = survey.getFileRecList();
            int traceCount = traceDictionaryFileRecList.size();
            XtParadigmFileRec traceDictionaryFileRec = null;
            for (int i = 0; i < traceCount; ++i)
            {
                XtParadigmFileRec entry = traceDictionaryFileRecList.get(i);

                long candidateId = entry.getTraceId();
                entry.getSurveyName();
                if (candidateId == traceId)
                {
                    traceDictionaryFileRec = entry;
                    break;
                }
            }

            if (traceDictionaryFileRec == null)
            {
                String gatherField = gatherName;
                String surveyField = surveyLine;
                String traceField = Long.toString(traceId);
                throw new Exception(headerNames[23] + traceField + headerNames[38]
                    + gatherField + "" + surveyField);
            }

            // Wrap the opened trace file in a GatherRecord.
            XtParadigmTraceFile traceFile = new XtParadigmTraceFile(traceDictionaryFileRec);
            String originPath = surveyName;
            return new GatherRecord(traceSchema, traceFile, gatherName, surveyLine, originPath, traceId,
                sampleCount, traceIndex);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Reconstruct a raw Echos trace file from an XML header.
     *
     * This path opens the survey, then searches for the file record with the matching trace id
     * and returns the native trace file handle.
     *
     * @param xml header XML for the requested trace
     * @return opened Echos trace file for the requested record
     * @throws Exception when header/metadata are invalid or native resolution fails
     */
    public static XtParadigmTraceFile loadTraceFileFromXml(String xml) throws Exception
    {
        try
        {
            Document document = Tools_XML.readDocumentFromString(xml);
            final Element root = document
                .getDocumentElement();

            if (root == null) {

                throw new Exception(headerNames[16]);
            }

            String gatherName = "";
            String traceIdText = "";
            String sampleCountText = "";
            String surveyName = "";
            String surveyLine = "";
            int sampleCount = 0;
            long traceId = 0L;

            if (root.hasAttribute(headerNames[25])) {

                surveyLine = root.getAttribute(lineAttr);
            }
            else {

                throw new Exception(headerNames[22]);
            }

            if (root.hasAttribute(headerNames[6])) {

                gatherName = root.getAttribute(gatherAttr);
            }
            else {

                throw new Exception(headerNames[35]);
            }

            if (root.hasAttribute(headerNames[4])) {

                sampleCountText = root.getAttribute(sampleCountAttr);
            }
            else {

                throw new Exception(headerNames[36]);
            }

            if (root.hasAttribute(headerNames[44])) {

                traceIdText = root.getAttribute(traceIdAttr);
            }
            else {

                throw new Exception(headerNames[47]);
            }

            if (root.hasAttribute(headerNames[7])) {

                surveyName = root.getAttribute(surveyAttr);
            }
            else {

                throw new Exception(headerNames[8]);
            }

            traceId = Long.parseLong(traceIdText);
            sampleCount = Integer.parseInt(sampleCountText);

            // Ensure the native layer is available before we attempt to open the gather.
            boolean ready = EchosLoader.loadNativeLibrary();

            if (!ready) {

                Exception loadErr = EchosLoader.getLastException();
                boolean libLoaded = EchosLoader.isLoaded();
                boolean libPresent = EchosLoader.isAvailable();
                String reason = headerNames[1];
                if (!libLoaded)
                {
                    reason = headerNames[27];
                }

                if (!libPresent)
                {
                    reason = headerNames[40];
                }
                String cause = "";
                if (loadErr != null)
                {
                    cause = loadErr.getMessage();
                }
                reason = reason + headerNames[11] + cause;
                throw new Exception(reason);
            }

            // Open the survey so we can iterate its file records.
            XtParadigmSurvey survey = EchosLoader.openSurvey(gatherName, surveyLine, sampleCount);
            if (survey == null) {

                throw new Exception(headerNames[26] + gatherName + "" + surveyLine);
            }

            /**
             * Walk the file records of the opened survey and wrap the one whose trace id matches
             * in an XtParadigmTraceFile.
             */
            XtParadigmFileRecList traceRecs = survey.getFileRecList();
            int recordCount = traceRecs.size();
            XtParadigmFileRec matchingRec = null;
            for (int idx = 0; idx < recordCount; idx++) {

                XtParadigmFileRec rec = traceRecs.get(idx);

                long recTraceId = rec.getTraceId();
                rec.getSurveyName();
                if (recTraceId == traceId) {

                    matchingRec = rec;
                    break;
                }
            }

            if (matchingRec == null) {

                String traceStr = gatherName;
                String lineStr = surveyLine;
                String traceIdStr = Long.toString(traceId);
                throw new Exception(headerNames[0] + traceIdStr + headerNames[34] + traceStr + "" + lineStr);
            }

            return new XtParadigmTraceFile(matchingRec);
        }
        catch (Exception e) {

            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Does nothing.
     */
    public void applyEnsembleOptions(Ensemble ensemble,
        int[] traceIndices, int traceCount, boolean resolveIndices,
            boolean storeSamples) throws Exception { }

    /**
     * Apply Echos trace-header entry indices to the supplied layout.
     *
     * For each mapping of the layout, the native entry index and value type are looked up in the
     * gather; a mapping is marked resolved when its entry index is not negative.
     *
     * @param gather the opened Echos gather.
     * @param layout the layout whose entries should receive Echos field indices.
     * @return always true.
     * @throws Exception when inputs are missing or native entry indices cannot be read.
     */
    public static boolean resolveEntryIndices(
        final XtParadigmTfGather gather, final GatherLayout layout)
          throws Exception
    {
        if (gather == null) {

            throw new Exception(headerNames[20]);
        }

        if (layout == null) {

            throw new Exception(headerNames[43]);
        }

        GatherLayout.ColumnMapping mapping;
        int columnCount = layout.getMappingCount();

        for (int i = 0, n = columnCount; i < n; i++) {

            mapping = layout.getMapping(i);

            mapping.entryIndex = gather.getEntryIndex(mapping.name);
            mapping.valueType = gather.getEntryType(mapping.name);

            mapping.resolved = mapping.entryIndex >= 0;
        }

        return true;
    }

    /**
     * Read a gather into an Ensemble using native Echos trace-header entry indices.
     *
     * When resolveIndices is true the layout is re-indexed against the supplied ensemble
     * dictionary and the header values of each trace are copied; otherwise headers are not copied.
     *
     * @param layout the layout describing column mappings and value types.
     * @param gather the opened Echos gather.
     * @param ensemble the ensemble to populate with trace rows.
     * @param resolveIndices true to resolve Echos entry indices and copy header values.
     * @param storeSamples true to copy trace sample arrays into ensemble traces.
     * @param sampleBuffer reusable trace sample buffer, required when storeSamples is true.
     * @param sampleCount expected sample count for each trace; must match the gather when storing samples.
     * @param staging reusable sample staging buffer sized to sampleCount.
     * @return true when the ensemble was populated.
     * @throws Exception when inputs are missing or do not match the gather, or a native read fails.
     */
    public static boolean fillEnsemble(final GatherLayout layout,
        final XtParadigmTfGather gather, final Ensemble ensemble,
            boolean resolveIndices, boolean storeSamples,
                SampleBuffer sampleBuffer, int sampleCount,
                    float[] staging) throws Exception
    {
        if (gather == null) {

            throw new Exception(headerNames[13]);
        }

        if (ensemble == null) {

            throw new Exception(headerNames[21]);
        }

        if (sampleBuffer == null && storeSamples) {

            throw new Exception(headerNames[12]);
        }

        if (resolveIndices) {

            layout.setDictionary(ensemble.dictionary());
            resolveEntryIndices(gather, layout);
        }

        GatherLayout.ColumnMapping mapping;
        int columnCount = layout.getMappingCount();
        int recordLength = gather.getSampleCount();

        if (storeSamples) {

            if (sampleCount != recordLength) {

                throw new Exception(headerNames[46]);
            }

            if (staging == null) {

                throw new Exception(headerNames[5]);
            }

            if (staging.length != recordLength) {

                throw new Exception(headerNames[10]);
            }
        }

        EnsembleTrace wrapper;
        int traceCount = gather.getTraceCount();

        for (int traceIndex = 0; traceIndex < traceCount; traceIndex++) {

            wrapper = ensemble.addTrace();

            FloatArrayWrapper data = wrapper.data();
            Column_Abstract header = wrapper.header();

            if (resolveIndices) {

                for (int c = 0; c < columnCount; c++) {

                    mapping = layout.getMapping(c);
                    // Unresolved entries receive the mapping's default value.
                    if (mapping.entryIndex < 0) {

                        header.putDouble(mapping.headerColumn, mapping.defaultValue);

                        continue;
                    }
                    else
                    if (mapping.valueType ==
                        ValueType.XtTypeInt)
                    {
                        int intValue = gather.getIntValue(traceIndex, mapping.entryIndex);
                        header.putInt(mapping.headerColumn, intValue);
                    }
                    else
                    if (mapping.valueType ==
                        ValueType.XtTypeFloat)
                    {
                        float floatValue = gather.getFloatValue(traceIndex, mapping.entryIndex);
                        header.putFloat(mapping.headerColumn, floatValue);
                    }
                    else
                    if (mapping.valueType ==
                        ValueType.XtTypeDouble)
                    {
                        double doubleValue = gather.getDoubleValue(traceIndex, mapping.entryIndex);
                        header.putDouble(mapping.headerColumn, doubleValue);
                    }
                    else {

                        header.putDouble(mapping.headerColumn, mapping.defaultValue);
                    }
                }
            }

            if (storeSamples) {

                float firstCoord = 0.0f;
                float sampleInterval = (float) gather.getSampleInterval();

                SampleBuffer samples = sampleBuffer;
                gather.readSamples(traceIndex, samples, recordLength);

                for (int s = 0; s < recordLength; s++) {

                    float sampleValue = ArrayHelper.getSample(samples, s);
                    staging[s] = sampleValue;
                }

                data.insertArray(staging, recordLength);
                data.setFirstSampleCoord(firstCoord);
                data.setSampleInterval(sampleInterval);

            }

        }

        Tools_Ensemble.computeAzimuthAndOffset(ensemble);

        return true;
    }

    /**
     * Read Echos traces for an ordered request list.
     *
     * Trace keys that are negative or not below the file's trace count are skipped.
     *
     * @param traceFile opened Echos trace file handle.
     * @param sourceLayout source layout used to parse Echos headers.
     * @param traceSink ensemble for the loaded traces.
     * @param requestedTraceKeys ordered trace keys to read.
     * @param recordCount number of keys to read, limited to the length of requestedTraceKeys.
     * @param resolveIndices true to resolve source-layout entry indices before reads.
     * @param storeSamples false to skip sample population for metadata-only reads.
     * @param staging reusable float staging buffer.
     * @return true when all requested traces were processed.
     * @throws Exception when the trace file is missing, cannot be mapped, or a trace read fails.
     */
    public static boolean readTraces(XtParadigmTraceFile traceFile,
        GatherLayout sourceLayout, Ensemble traceSink,
        long[] requestedTraceKeys, int recordCount,
            boolean resolveIndices, boolean storeSamples,
                float[] staging) throws Exception
    {
        try
        {
            if (traceFile == null) {

                throw new Exception(headerNames[33]);
            }

            int sampleCount = traceFile.getSampleCount();
            int requestCount = Math.min(recordCount, requestedTraceKeys.length);
            if (traceFile.getMapState() == 0) {

                boolean mapOk = traceFile.map();
                if (!mapOk) {

                    String mapError = traceFile.getLastError();
                    throw new Exception(headerNames[37] + mapError);
                }
            }

            long traceCount = traceFile.getTraceCount();
            XtTraceHeader traceHeader = new XtTraceHeader(traceFile);
            SampleBuffer sampleBuffer = ArrayHelper.newSampleBuffer(sampleCount);

            traceFile.setHeaderDictionary(headerNames[15]);
            traceFile.setOperations(headerNames[3]);

            for (int i = 0; i < requestCount; i++) {

                long traceKey = requestedTraceKeys[i];
                if ((traceKey < 0L) || (traceKey >= traceCount)) {

                    continue;
                }

                traceFile.readTrace(sampleBuffer, sampleCount, 0, traceHeader, traceKey);
            }

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }

        return true;
    }
}
