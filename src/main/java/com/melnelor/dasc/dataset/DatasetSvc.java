/*
 * Collects imported data sets in memory and logs each one as JSON. getDatasets returns the live
 * list, so callers can read or clear it.
 */
package com.melnelor.dasc.dataset;

import com.alibaba.fastjson2.JSON;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Receives the data sets that the workbook import hands on, through DataExchangeConfigure.json.
 */
@Service
public class DatasetSvc {

	static Logger logger = LoggerFactory.getLogger(DatasetSvc.class);

	/**
	 * A copy-on-write list lets readers iterate while imports add entries.
	 */
	private final List<Dataset> datasets = new CopyOnWriteArrayList<>();

	public void importDataset(Dataset dataset) {
		datasets.add(dataset);
		logger.info("导入数据集：{}", JSON.toJSONString(dataset));
	}

	public List<Dataset> getDatasets() {
		return datasets;
	}
}
