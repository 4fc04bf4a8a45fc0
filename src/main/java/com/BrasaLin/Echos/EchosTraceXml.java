package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.SlotRegistry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosTraceXml {
  public static final String fileNameAttr;
  public static final String nameAttr;
  public static final String pathAttr;
  public static final String indexAttr;
  public static final String channelAttr;
  public static final String offsetAttr;
  public static final String traceTagName;
  private static final String tagNames[];

  public static String buildRecordXml(XtParadigmFileRec fileRec,
                                      String pathName,
                                      String fileName,
                                      int channel) throws Exception {
    try {
      long offset = fileRec.getOffset();
      String name = fileRec.getName();
      int index = fileRec.getIndex();

      return createTraceXml(offset, name, pathName, fileName, index, channel);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public static String createTraceXml(long offset,
                                      String name,
                                      String pathName,
                                      String fileName,
                                      int index,
                                      int channel) throws Exception {
    try {
      Document doc = Tools_XML.createDocument();
      Element traceNode = doc.createElement(tagNames[10]);
      doc.appendChild(traceNode);

      traceNode.setAttribute(tagNames[29], pathName);
      traceNode.setAttribute(tagNames[17], fileName);
      traceNode.setAttribute(tagNames[44], Long.toString(offset));
      traceNode.setAttribute(tagNames[43], name);
      traceNode.setAttribute(tagNames[42], Integer.toString(channel));
      traceNode.setAttribute(tagNames[47], Integer.toString(index));

      return Tools_XML.writeDocumentToString(doc);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public static IntegrityCheck parseTraceHeader(String traceHeaderXml) {
    IntegrityCheck result = new IntegrityCheck();
    try {
      Document doc = Tools_XML.readDocumentFromString(traceHeaderXml);

      Element traceNode = null;
      if (doc.hasChildNodes()) {
        NodeList n = doc.getChildNodes();
        int size = n.getLength();
        for (int i = 0; i < size; i++) {
          Node child = n.item(i);
          if (child instanceof Element && child.getNodeName().equals(traceTagName)) {
            traceNode = (Element) child;
          }
        }
      }
      if (traceNode == null) {
        throw new Exception(tagNames[15]);
      }

      // Get all the attributes out of the trace node.
      String name = "", pathName = "", channelStr = "", fileName = "", offsetStr = "", indexStr = "";
      long offset = 0;
      int channel = 0, index = -1;

      if (traceNode.hasAttribute(nameAttr)) {
        name = traceNode.getAttribute(nameAttr);
      } else throw new Exception(tagNames[38]);

      if (traceNode.hasAttribute(pathAttr)) {
        pathName = traceNode.getAttribute(pathAttr);
      } else throw new Exception(tagNames[28]);

      if (traceNode.hasAttribute(channelAttr)) {
        channelStr = traceNode.getAttribute(channelAttr);
      } else throw new Exception(tagNames[32]);

      if (traceNode.hasAttribute(indexAttr)) {
        indexStr = traceNode.getAttribute(indexAttr);
        index = Integer.parseInt(indexStr);
      }

      if (traceNode.hasAttribute(offsetAttr)) {
        offsetStr = traceNode.getAttribute(offsetAttr);
      } else throw new Exception(tagNames[32]);

      if (traceNode.hasAttribute(fileNameAttr)) {
        fileName = traceNode.getAttribute(fileNameAttr);
      } else throw new Exception(tagNames[20]);
      offset = Long.parseLong(offsetStr);
      channel = Integer.parseInt(channelStr);

      result.pathName = pathName;
      result.name = name;
      result.fileName = fileName;
      result.channel = channel;
      result.offset = offset;
      result.index = index;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return result;
  }

  public static EchosTrace loadTraceFromXml(String traceString,
                                            SlotRegistry slotRegistry) throws Exception {
    try {
      Document doc = Tools_XML.readDocumentFromString(traceString);

      Element traceNode = null;
      if (doc.hasChildNodes()) {
        NodeList n = doc.getChildNodes();
        int size = n.getLength();
        for (int i = 0; i < size; i++) {
          Node child = n.item(i);
          if (child instanceof Element && child.getNodeName().equals(traceTagName)) {
            traceNode = (Element) child;
          }
        }
      }
      if (traceNode == null) {
        throw new Exception(tagNames[15]);
      }

      // Get all the attributes out of the trace node.
      String name = "", pathName = "", fileName = "", channelStr = "", offsetStr = "", indexStr = "";
      long offset = 0;
      int channel = 0, index = -1;

      if (traceNode.hasAttribute(nameAttr)) {
        name = traceNode.getAttribute(nameAttr);
      } else throw new Exception(tagNames[38]);

      if (traceNode.hasAttribute(pathAttr)) {
        pathName = traceNode.getAttribute(pathAttr);
      } else throw new Exception(tagNames[28]);

      if (traceNode.hasAttribute(channelAttr)) {
        channelStr = traceNode.getAttribute(channelAttr);
      } else throw new Exception(tagNames[32]);

      if (traceNode.hasAttribute(offsetAttr)) {
        offsetStr = traceNode.getAttribute(offsetAttr);
      } else throw new Exception(tagNames[32]);

      if (traceNode.hasAttribute(indexAttr)) {
        indexStr = traceNode.getAttribute(indexAttr);
        index = Integer.parseInt(indexStr);
      }

      if (traceNode.hasAttribute(fileNameAttr)) {
        fileName = traceNode.getAttribute(fileNameAttr);
      } else throw new Exception(tagNames[20]);

      offset = Long.parseLong(offsetStr);
      channel = Integer.parseInt(channelStr);

      if (EchosLibrary.loadNativeLibrary() == false) {
        Exception ex = EchosLibrary.getInitError();
        boolean libraryLoaded = EchosLibrary.isLibraryLoaded();
        boolean loadFailed = EchosLibrary.isLoadFailed();
        String errorMsg = tagNames[26];
        if (!libraryLoaded) {
          errorMsg = tagNames[14];
        }
        if (!loadFailed) {
          errorMsg = tagNames[1];
        }
        String message = (ex != null ? ex.getMessage() : "");
        errorMsg += tagNames[45] + message;
        throw new Exception(errorMsg);
      }

      XtParadigmSurvey echosSurvey = EchosLibrary.loadSurvey(pathName, name, channel);
      if (echosSurvey == null) {
        throw new Exception(tagNames[4] + pathName + "" + name);
      }

      XtParadigmFileRec echosFileRec = null;
      XtParadigmFileRecList fileRecList = echosSurvey.getFileRecList();
      int listSize = fileRecList.size();
      for (int index2 = 0; index2 < listSize; index2++) {
        XtParadigmFileRec fileRec = fileRecList.get(index2);
        long recordOffset = fileRec.getOffset();
        fileRec.getName();
        if (recordOffset == offset) {
          echosFileRec = fileRec;
          break;
        }
      }

      if (echosFileRec == null) {
        throw new Exception(tagNames[30] + offset + tagNames[22] + pathName + "" + name);
      }

      XtParadigmTraceFile echosTraceFile = new XtParadigmTraceFile(echosFileRec);
      EchosTrace echosTrace = new EchosTrace(slotRegistry, echosTraceFile, pathName, name, fileName, offset, channel, index);
      return echosTrace;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public static XtParadigmTraceFile readTraceFile(String traceString) throws Exception {
    try {
      Document doc = Tools_XML.readDocumentFromString(traceString);

      Element traceNode = (Element) doc.getElementsByTagName(tagNames[49]).item(0);
      if (traceNode == null) {
        throw new Exception(tagNames[18]);
      }

      // Get all the attributes out of the trace node.
      String name = "", pathName = "", channelStr = "", offsetStr = "", fileName = "";
      long offset = 0;
      int channel = 0;

      if (traceNode.hasAttribute(nameAttr)) {
        name = traceNode.getAttribute(nameAttr);
      } else throw new Exception(tagNames[2]);

      if (traceNode.hasAttribute(pathAttr)) {
        pathName = traceNode.getAttribute(pathAttr);
      } else throw new Exception(tagNames[5]);

      if (traceNode.hasAttribute(channelAttr)) {
        channelStr = traceNode.getAttribute(channelAttr);
      } else throw new Exception(tagNames[48]);

      if (traceNode.hasAttribute(offsetAttr)) {
        offsetStr = traceNode.getAttribute(offsetAttr);
      } else throw new Exception(tagNames[32]);

      if (traceNode.hasAttribute(fileNameAttr)) {
        fileName = traceNode.getAttribute(fileNameAttr);
      } else throw new Exception(tagNames[39]);

      offset = Long.parseLong(offsetStr);
      channel = Integer.parseInt(channelStr);

      if (EchosLibrary.loadNativeLibrary() == false) {
        Exception ex = EchosLibrary.getInitError();
        boolean libraryLoaded = EchosLibrary.isLibraryLoaded();
        boolean loadFailed = EchosLibrary.isLoadFailed();
        String errorMsg = tagNames[19];
        if (!libraryLoaded) {
          errorMsg = tagNames[6];
        }
        if (!loadFailed) {
          errorMsg = tagNames[8];
        }
        String message = (ex != null ? ex.getMessage() : "");
        errorMsg += tagNames[23] + message;
        throw new Exception(errorMsg);
      }

      XtParadigmSurvey echosSurvey = EchosLibrary.loadSurvey(pathName, name, channel);
      if (echosSurvey == null) {
        throw new Exception(tagNames[36] + pathName + "" + name);
      }

      XtParadigmFileRec echosFileRec = null;
      XtParadigmFileRecList fileRecList = echosSurvey.getFileRecList();
      int listSize = fileRecList.size();
      for (int index2 = 0; index2 < listSize; index2++) {
        XtParadigmFileRec fileRec = fileRecList.get(index2);
        long recordOffset = fileRec.getOffset();
        fileRec.getName();
        if (recordOffset == offset) {
          echosFileRec = fileRec;
          break;
        }
      }

      if (echosFileRec == null) {
        throw new Exception(tagNames[24] + offset + tagNames[7] + pathName + "" + name);
      }

      return new XtParadigmTraceFile(echosFileRec);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public static boolean bindTraceIndexes(XtParadigmTfGather gather, SlotRegistry registry) throws Exception {
    if (gather == null) {
      throw new Exception(tagNames[3]);
    }

    if (registry == null) {
      throw new Exception(tagNames[9]);
    }

    int slotCount = registry.getSlotCount();
    for (int m = 0; m < slotCount; m++) {
      SlotRegistry.Slot slotRecord = registry.getSlot(m);
      slotRecord.gatherIndex = gather.getHeaderIndex(slotRecord.name);
      slotRecord.type = gather.getHeaderType(slotRecord.name);
      slotRecord.found = (slotRecord.gatherIndex >= 0);
    }

    return true;
  }


  public static boolean populateEnsemble(
          SlotRegistry dataSlotRegistry,
          XtParadigmTfGather gather,
          Ensemble ensemble,
          boolean insertSlots,
          boolean calculateTraces,
          SegyImport importResult,
          int numSamples,
          float[] samples) throws Exception {
    if (gather == null) {
      throw new Exception(tagNames[25]);
    }

    if (ensemble == null) {
      throw new Exception(tagNames[34]);
    }

    if (calculateTraces && importResult == null) {
      throw new Exception(tagNames[35]);
    }

    if (insertSlots) {
      dataSlotRegistry.addToDictionary(ensemble.dictionary());
      bindTraceIndexes(gather, dataSlotRegistry);
    }

    int slotsCount = dataSlotRegistry.getSlotCount();
    int sampleCount = gather.getSampleCount();
    if (calculateTraces) {
      if (numSamples != sampleCount) throw new Exception(tagNames[41]);
      if (samples == null) {
        throw new Exception(tagNames[40]);
      }
      if (samples.length != sampleCount) throw new Exception(tagNames[27]);
    }
    int gatherTraceCount = gather.getTraceCount();

    for (int traceIndex = 0; traceIndex < gatherTraceCount; traceIndex++) {
      EnsembleTrace ensembleTrace = ensemble.addTrace();
      FloatArrayWrapper traceSamples = ensembleTrace.data();
      Column_Abstract traceHeader = ensembleTrace.header();
      if (insertSlots) {
        // Insert the slots values from the echos gather into the Ensemble trace.
        for (int slotIndex = 0; slotIndex < slotsCount; slotIndex++) {
          SlotRegistry.Slot sr = dataSlotRegistry.getSlot(slotIndex);
          if (sr.gatherIndex >= 0)
          {
            if (sr.type == XtType.XtTypeInt)
            {
              int value = gather.getIntHeader(traceIndex, sr.gatherIndex);
              traceHeader.putInt(sr.headerKey, value);
            }
            else
            {
              if (sr.type == XtType.XtTypeFloat)
              {
                float value = gather.getFloatHeader(traceIndex, sr.gatherIndex);
                traceHeader.putFloat(sr.headerKey, value);
              }
              else
              {
                if (sr.type == XtType.XtTypeDouble)
                {
                  double value = gather.getDoubleHeader(traceIndex, sr.gatherIndex);
                  traceHeader.putDouble(sr.headerKey, value);
                }
                else
                {
                  traceHeader.putDouble(sr.headerKey, sr.defaultValue);
                }
              }
            }
          }
          else
          {
            traceHeader.putDouble(sr.headerKey, sr.defaultValue);
          }
        }
      }

      if (calculateTraces) {
        // Read the trace into the import object and copy its samples into the ensemble trace.
        float firstSample = 0;
        float delta;
        delta = (float) gather.getSampleInterval();
        gather.readTrace(traceIndex, importResult, sampleCount);
        for (int i = 0; i < sampleCount; i++) {
          samples[i] = EchosUtil.getSample(importResult, i);
        }
        traceSamples.insertArray(samples, sampleCount);
        traceSamples.setFirstSampleCoord(firstSample);
        traceSamples.setSampleInterval(delta);
      }
    }
    Tools_Ensemble.computeAzimuthAndOffset(ensemble);
    return true;
  }

    public void applyEnsemble(Ensemble destination, int[] lineSample, int traceIndex,
                              boolean insertSlots, boolean calculateTraces) throws Exception {

    }

    public static boolean fillEnsembleTraces(XtParadigmTraceFile traceFile,
                                             SlotRegistry dataSlotRegistry,
                                             Ensemble ensemble,
                                             long[] offsets,
                                             int count,
                                             boolean insertSlots,
                                             boolean calculateTraces,
                                             float[] samples) throws Exception {
        try {
            if (traceFile == null) {
                throw new Exception(tagNames[31]);
            }
            System.nanoTime();
            insertSlots = insertSlots && (null != dataSlotRegistry);
            int traceLen = traceFile.getTraceLength();
            calculateTraces = calculateTraces && traceLen > 0 && samples != null;
            long fileSize;
            long offset;
            boolean result = true;

            float firstSampleCoord = 0;
            count = Math.min(count, offsets.length);

            if (traceFile.getOpenState() == 0 && !traceFile.open()) {
                String err = traceFile.getLastError();
                throw new Exception(tagNames[11] + err);
            }
            fileSize = traceFile.getFileSize();

            XtTraceHeader fileTraceHeader = new XtTraceHeader(traceFile);
            SegyImport segyImport = EchosUtil.createImport(traceLen);

            traceFile.setHeaderFormat(tagNames[12]);
            traceFile.setSampleFormat(tagNames[33]);

            for (int i = 0; i < count; i++) {
                offset = offsets[i];
                if (offset < 0 || offset >= fileSize) {
                    continue;
                }
                traceFile.readTrace(segyImport, traceLen, 0, fileTraceHeader, offset);

            }
            result = true;
            return result;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

  static {
    String[] decoded = new String[50];
    int count = 0;
    // Each packed table holds length-prefixed entries; the first entry's length is given separately.
    String[] packed = { "", "" };
    int[] firstLengths = { '\u0006', '\u001e' };
    int[] keys = { 121, 1 };
    int[] mask = { 78, 45, 62, 31, 84, 103, 32 };
    for (int table = 0; table < packed.length; table++) {
      String source = packed[table];
      int length = source.length();
      int chunkLength = firstLengths[table];
      int pos = -1;
      while (true) {
        pos++;
        char[] chars = source.substring(pos, Math.min(pos + chunkLength, source.length())).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          chars[i] = (char) (chars[i] ^ (keys[table] ^ mask[i % 7]));
        }
        decoded[count++] = new String(chars).intern();
        pos += chunkLength;
        if (pos >= length) {
          break;
        }
        chunkLength = source.charAt(pos);
      }
    }
    tagNames = decoded;
    indexAttr = tagNames[0];
    nameAttr = tagNames[13];
    pathAttr = tagNames[16];
    traceTagName = tagNames[49];
    channelAttr = tagNames[46];
    fileNameAttr = tagNames[37];
    offsetAttr = tagNames[21];
  }
}
