/*
 * Declares the contract for importing Excel workbooks into entities. A workbook is split into
 * sheets and each sheet into rows. Each row is parsed cell by cell into a JSON object and handed
 * to importRow. getConfig supplies the sheet-to-entity mappings, and downloadTemplate serves a
 * blank workbook.
 */
package com.melnelor.dasc.exchange.api;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dasc.exchange.PropertyMapMeta;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.springframework.web.multipart.MultipartFile;

public interface ExcelImportSvc {

	public List<ExchangeConfig> getConfig() throws IOException;

	public void importRow(ExchangeConfig exchangeMeta, JSONObject entityJson) throws ClassNotFoundException,
			NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException;

	/**
	 * Returns a text report; in the shown implementation it has one line per sheet, and the
	 * MultipartFile form delegates to this stream form.
	 */
	public String importBook(InputStream fileStream);

	public String importBook(MultipartFile file) throws IOException;

	public String importSheet(XSSFSheet sheet, ExchangeConfig exchangeMeta, String sheetName);

	/**
	 * The JSON keys are the target names of the property maps; excelColumn2IndexMap maps header
	 * text to a zero-based column index.
	 */
	public JSONObject parseDataRow(List<PropertyMapMeta> propertyMapMetas, XSSFRow dataRow, Map<String, Integer> excelColumn2IndexMap, String sheetName) throws ParseException;

	public Object getExcelValue(PropertyMapMeta propMap, XSSFRow dataRow, Map<String, Integer> excelColumn2IndexMap, String sheetName) throws ParseException;

	public Object getRealValue(XSSFCell cell);

	/**
	 * 下载导入模版。
	 * @param resp
	 * @throws IOException
	 */
	public void downloadTemplate(HttpServletResponse resp) throws IOException;

}
