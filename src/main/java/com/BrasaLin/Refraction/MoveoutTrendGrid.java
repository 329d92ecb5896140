package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.BrasaLin.Math.LineFit;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class MoveoutTrendGrid extends com.SoldeBex.Shared.GenericObjectListener implements com.SoldeBex.Refraction.IMoveoutTrendData {
    public static class TrendPoint {
        public TrendPoint(double voff) {
            offset = voff;
        }

        public void update(double offset, double velocity) {
            this.fit.addPoint(offset, velocity);
        }

        public double offset;
        public LineFit fit = new LineFit();

        public void reset(double voff) {
        }
    }
    
    public static class Cell {
        public double x;
        public double y;
        public int gridX;
        public int gridY;
        public ArrayList<MoveoutTrendGrid.TrendPoint> traces;
        public boolean hasData;
        public double weightSum;

        public Cell(double x, double y, double maxOffset, double traceOffset) {
            this.offsetStep = 1000.0;
            this.traces = new ArrayList<TrendPoint>();
            hasData = false;
            weightSum = 0.0;
            this.x = x;
            this.y = y;
            offsetStep = traceOffset;
            double offset = offsetStep * 0.5;
            while (offset <= maxOffset) {
                traces.add(new TrendPoint(offset));
                offset += offsetStep;
            }
        }

        public double offsetStep;
        private static final String[] lookupTable;

        // Decodes the string table
        static  {
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char partLength = '\u000b';
            int pos = -1;
            while (true) {
                if (packedLength == 0) break;
                pos++;
                char[] chars = packed.substring(pos, pos + partLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 83;
                            break;
                        case 1:
                            mask = 11;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 69;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 54;
                            break;
                        default:
                            mask = 125;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (45 ^ mask));
                }
                strings[count++] = new String(chars).intern();
                if ((pos += partLength) < packedLength) {
                    partLength = packed.charAt(pos);
                    continue;
                }
                break;
            }
            lookupTable = strings;
        }
        
        public Cell(RandomAccessFile stream) throws Exception {
            this.offsetStep = 1000.0;
            this.traces = new ArrayList<MoveoutTrendGrid.TrendPoint>();
            this.hasData = false;
            this.weightSum = 0.0;
            try {
                try {
                    final int rid = stream.readInt();
                    if (rid != 6647433) {
                        throw new Exception(Cell.lookupTable[1]);
                    }
                }catch (Exception e) {
                	throw e;
                }
                final int v = stream.readInt();
                if (v != 1000) {
                    throw new Exception(Cell.lookupTable[0]);
                }
                this.x = stream.readDouble();
                this.y = stream.readDouble();
                this.offsetStep = stream.readDouble();
                for (int n = stream.readInt(), i = 0; i < n; ++i) {
                    final double offset = stream.readDouble();
                    this.traces.add(new TrendPoint(offset));
                }
                this.fit();
            }catch (Exception e) {
            	com.SoldeBex.Shared.ExceptionMonitor.add(e);
            	throw e;
            }
        }
        
        public void fit() {
        	try {
	            for (final TrendPoint pt : this.traces) {
	                pt.fit.fit();
	            }
	            
            }catch (Exception e) {
        		com.SoldeBex.Shared.ExceptionMonitor.add(e);
        	}
        }
        
        public void write(RandomAccessFile os) {
        }
        
        public double interpolate(double offset) throws Exception {
        	try {
	            this.hasData = false;
	            this.weightSum = 0.0;
	            double vel = 0.0;
	            final int ind = (int)(offset / this.offsetStep);
	            boolean first = true;
	            for (int delta = 0; delta < 5 && first; ++delta) {
	                int i = ind + delta;
	                if (i >= 0 && i < this.traces.size()) {
	                    final TrendPoint pt = this.traces.get(i);
	                    if (!pt.fit.isFitted()) {
	                        pt.fit.fit();
	                    }
	                    if (pt.fit.isFitted()) {
	                        double weight = 1.0 / (0.2 + Math.abs(i - ind));
	                        weight *= pt.fit.rSquared;
	                        final double v = pt.fit.evaluate(offset);
	                        this.hasData = true;
	                        first = false;
	                        vel += v * weight;
	                        this.weightSum += weight;
	                    }
	                }
	                i = ind - delta;
	                if (i >= 0 && i < this.traces.size()) {
	                    final TrendPoint pt = this.traces.get(i);
	                    if (!pt.fit.isFitted()) {
	                        pt.fit.fit();
	                    }
	                    if (pt.fit.isFitted()) {
	                        double weight = 1.0 / (0.2 + Math.abs(i - ind));
	                        weight *= pt.fit.rSquared;
	                        double v = pt.fit.evaluate(offset);
	                        this.hasData = true;
	                        first = false;
	                        vel += v * weight;
	                        this.weightSum += weight;
	                    }
	                }
	            }
	            if (this.hasData) {
	                vel = vel / this.weightSum;
	            }
	            else {
	                vel = 0.0;
	            }
	            return vel;
        	}catch (Exception e) {
        		com.SoldeBex.Shared.ExceptionMonitor.add(e);
        		throw e;
        	}
        }
        
        public void add(double offset, double velocity) {
            try {
                final int ind = (int)(offset / this.offsetStep);
                if (ind >= this.traces.size()) {
                    return;
                }
                if (velocity > 0.0) {
                    this.traces.get(ind).update(offset, velocity);
                }
            }catch (Exception e) {
        		com.SoldeBex.Shared.ExceptionMonitor.add(e);
        	}
        }
        
        public void adjust(double offset, double velocity) {
        }
    }
    
    public double maxVelocity;
    public double offsetStep;
    public double cellSize;
    protected ArrayList<Cell> cells;
    protected HashKey_Integers cellKey;
    public HashMap<HashKey_Integers, Cell> cellMap;
    private static final String[] lookupTable;

    // Decodes the string table, which is stored in two packed parts
    static {
        String[] strings = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\b';
        int pos = -1;
        int seed = 99;
        boolean secondPart = false;
        while (true) {
            if (packedLength == 0) break;
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = "".length();
            partLength = '\u0007';
            pos = -1;
            seed = 8;
        }
        lookupTable = strings;
    }

    public MoveoutTrendGrid(double cset, double vmax, double osize) {
        this.maxVelocity = 30000.0;
        this.offsetStep = 1000.0;
        this.cellSize = 5000.0;
        this.cells = new ArrayList<Cell>();
        this.cellKey = new HashKey_Integers(0);
        this.cellMap = new HashMap<HashKey_Integers, Cell>();
        this.maxVelocity = vmax;
        this.offsetStep = osize;
        this.cellSize = cset;
    }

    public void clear() {
        cellMap.clear();
        cells.clear();
    }

    protected Cell getCell(double x, double y) {
    	try {
	    	double gx = x / cellSize;
	    	double gy = y / cellSize;
	    	int ix = (int) (0.5 + gx);
	    	int iy = (int) (0.5 + gy);
	    	cellKey.setKey(ix, iy);
	        if (!cellMap.containsKey(cellKey)){
	        	HashKey_Integers key = new HashKey_Integers(ix,iy);
	        	Cell c = new Cell(ix*cellSize,iy*cellSize, maxVelocity, offsetStep);
		        cellMap.put(key, c);
		        cells.add(c);
			}
	    	
	        return cellMap.get(cellKey);
    	}catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			return null;
		}
    }

    public void addSample(double x, double y, double offset, double velocity, boolean reset) {
    	try {
	    	Cell cell = getCell(x, y);
	        cell.add(offset, velocity);
	        if (reset) {
	            cell.fit();
	        }
        }catch (Exception e) {
        	com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public void fitAll() {
    	try {
	        for (Cell c : cells){
	        	c.fit();
	        }
        }catch (Exception e) {
        	com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }

    }

    public void applyShifts(com.SoldeBex.Ensemble.Ensemble ens, boolean toEnds) throws Exception {
    	try {
	        if (cellMap.size() < 1) {
	            return;
	        }
	        if (ens.traceCount() < 1) {
	            return;
	        }
	        EnsembleHeaderDictionary dict = ens.dictionary();
	        String comp = lookupTable[5];
	        String key = lookupTable[6];
	        int recx = dict.getEntryIndex(comp, key);
	        String comp2 = lookupTable[5];
	        String key2 = lookupTable[11];
	        int recy = ens.dictionary().getEntryIndex(comp2, key2);
	        String comp3 = lookupTable[0];
	        String key3 = lookupTable[6];
	        int srcx = ens.dictionary().getEntryIndex(comp3, key3);
	        String comp4 = lookupTable[0];
	        String key4 = lookupTable[11];
	        int srcy = ens.dictionary().getEntryIndex(comp4, key4);
	        String comp5 = lookupTable[4];
	        String key5 = lookupTable[8];
	        int offset = ens.dictionary().getEntryIndex(comp5, key5);
	        String comp6 = lookupTable[4];
	        String key6 = lookupTable[9];
	        int dest = ens.dictionary().addEntry(comp6, key6, DataType.Float);
	        int i = 0;
	        do {
	            if (i >= ens.traceCount()) {
	                return;
	            }
	            EnsembleTrace trace = ens.trace(i);
	            double voff = trace.header().getDouble(offset);
	            double xr = trace.header().getDouble(recx);
	            double yr = trace.header().getDouble(recy);
	            double xs = trace.header().getDouble(srcx);
	            double ys = trace.header().getDouble(srcy);
	            double xc = 0.5 * (xr + xs);
	            double yc = 0.5 * (yr + ys);
	            float s = getTime(xc, yc, (float) voff, true);
	            if (toEnds) {
	                // Average the midpoint time with the times at both ends
	                float sr = getTime(xr, yr, (float) voff, true);
	                float ss = getTime(xs, ys, (float) voff, true);
	                float avg = (s + sr + ss) / 3.0f;
	                trace.data().addShiftToFirstSampleCoord(-avg);
	                trace.header().putDouble(dest, avg);
	            } else {
	                trace.data().addShiftToFirstSampleCoord(-s);
	                trace.header().putDouble(dest, s);
	            }
	            ++i;
	        } while (true);
    	}catch (Exception e) {
    		com.SoldeBex.Shared.ExceptionMonitor.add(e);
        	throw e;
    	}
    }

    public void addTraces(com.SoldeBex.Ensemble.Ensemble ens, boolean endsAsWell) throws Exception {
    	try {
	        if (ens.traceCount() < 1) {
	            return;
	        }
	        EnsembleHeaderDictionary dict = ens.dictionary();
	        String comp = lookupTable[2];
	        String key = lookupTable[12];
	        int recx = dict.getEntryIndex(comp, key);
	        String comp2 = lookupTable[5];
	        String key2 = lookupTable[7];
	        int recy = ens.dictionary().getEntryIndex(comp2, key2);
	        String comp3 = lookupTable[13];
	        String key3 = lookupTable[6];
	        int srcx = ens.dictionary().getEntryIndex(comp3, key3);
	        String comp4 = lookupTable[0];
	        String key4 = lookupTable[11];
	        int srcy = ens.dictionary().getEntryIndex(comp4, key4);
	        String comp5 = lookupTable[10];
	        String key5 = lookupTable[1];
	        int offset = ens.dictionary().getEntryIndex(comp5, key5);
	        String comp6 = lookupTable[4];
	        String key6 = lookupTable[3];
	        int velo = ens.dictionary().getEntryIndex(comp6, key6);
	        int i = 0;
	        do {
	            if (i >= ens.traceCount()) {
	                return;
	            }
	            EnsembleTrace trace = ens.trace(i);
	            double v = trace.header().getDouble(velo);
	            if (v > 4.0 && v < 20000.0) {
	                double voff = trace.header().getDouble(offset);
	                double xr = trace.header().getDouble(recx);
	                double yr = trace.header().getDouble(recy);
	                double xs = trace.header().getDouble(srcx);
	                double ys = trace.header().getDouble(srcy);
	                double xc = 0.5 * (xr + xs);
	                double yc = 0.5 * (yr + ys);
	                addSample(xc, yc, voff, v, true);
	                if (endsAsWell) {
	                    addSample(xs, ys, voff, v, true);
	                    addSample(xr, yr, voff, v, true);
	                }
	            }
	            ++i;
	        } while (true);
    	}catch (Exception e) {
    		com.SoldeBex.Shared.ExceptionMonitor.add(e);
        	throw e;
    	}
    }

    public float getVelocity(double x, double y, float v0) throws Exception {
    	try {
	        float v2 = 0.98f * v0;
	        v2 = Math.max(v2, 0.0f);
	        float v3 = 1.02f * v0;
	        float t2 = getTime(x, y, v2, true);
	        float t3 = getTime(x, y, v3, true);
	        if (t3 <= t2) {
	            return 30000.0f;
	        }
	        float vav = 1000.0f * (v3 - v2) / (t3 - t2);
	        vav = Math.min(vav, 35000.0f);
	        vav = Math.max(vav, 100.0f);
	        return vav;
    	}catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			throw e;
		}
    }

    public float getTime(double x, double y, float offset, boolean safe) throws Exception {
    	try {
	        double time = 0.0;
	        double sum = 1e-80;
	        int cnt = 0;
	        for (Cell cell : this.cells) {
	            double v = cell.interpolate(offset);
	            if (cell.hasData) {
	                ++cnt;
	                double dx = 0.001 * (x - cell.x);
	                double dy = 0.001 * (y - cell.y);
	                double distSq = dx * dx + dy * dy;
	                // Weight falls off with the fourth power of the distance
	                double wt = 1.0 / (1.0 + distSq * distSq);
	                wt *= cell.weightSum;
	                time += wt * v;
	                sum += wt;
	            }
	        }
	        if (cnt < 1) {
	            return 0.0f;
	        }
	        time = time / sum;
	        return (float)time;
    	}catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			throw e;
		}
    }
}
