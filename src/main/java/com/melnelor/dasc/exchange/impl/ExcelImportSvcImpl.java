/*
 * Reads an .xlsx workbook and imports each sheet whose name matches the source name of an entry in
 * a classpath JSON configuration. Every data row becomes a JSON object that is passed by
 * reflection to a configured bean method. importBook loads and validates the configuration through
 * getConfig, then calls importSheet for each sheet. importSheet maps the header text in row 0 to
 * column indexes. For each later row, parseDataRow and getExcelValue convert the cells by
 * configured type or value map before importRow converts the JSON to the target class and invokes
 * the method. A sheet stops at its first failing row, and its summary line reports how many rows
 * succeeded.
 */
package com.melnelor.dasc.exchange.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.framework.core.helper.SpringBeanHelper;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.ExceptionUtil;
import com.melnelor.bdf.util.base.FileUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dasc.exchange.PropertyMapMeta;
import com.melnelor.dasc.exchange.ValueMapMeta;
import com.melnelor.dasc.exchange.api.ExcelImportSvc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ExcelImportSvcImpl implements ExcelImportSvc {
	/**
	 * Pattern for parsing text cells mapped to java.util.Date when the property map gives no
	 * dateFormat.
	 */
	final static String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";

	static final String EXCEL_IMPORT_TEMPLATE_NAME = "数据导入模版.xlsx";

	static final String EXCHANGE_CONFIGURE_FILE_NAME = "DataExchangeConfigure.json";

	static Logger logger = LoggerFactory.getLogger(ExcelImportSvcImpl.class);

	@Override
	public List<ExchangeConfig> getConfig() throws IOException {

		// The configuration is read and validated from the classpath on every call, which happens
		// once per importBook.
		ClassPathResource res = new ClassPathResource(EXCHANGE_CONFIGURE_FILE_NAME);
		InputStreamReader reader = new InputStreamReader(res.getInputStream(), Charset.forName("UTF-8"));
		String str = FileUtil.toString(reader);
		// The file must hold a JSON array; since validateConfig throws, one invalid entry makes
		// the whole load fail.
		JSONArray jsonArray = JSONArray.parseArray(str);
		List<ExchangeConfig> exchangeMaps = new ArrayList<>();
		for (Object json : jsonArray) {
			ExchangeConfig exchangeMeta = JSON.to(ExchangeConfig.class, json);
			validateConfig(exchangeMeta);
			exchangeMaps.add(exchangeMeta);
		}
		return exchangeMaps;
	}

	/**
	 * Collects the constraint messages of the config, every property map, each of their value
	 * maps, and the source and target, then throws one BusinessException listing all of them only
	 * after everything has been checked.
	 */
	public static void validateConfig(ExchangeConfig exchangeMeta) {

		List<String> errorInfo = new ArrayList<>();
		errorInfo.addAll(validate(exchangeMeta));
		if (CollectionUtil.isNotEmpty(exchangeMeta.getPropertyMaps())) {
			for (PropertyMapMeta propMap : exchangeMeta.getPropertyMaps()) {
				errorInfo.addAll(validate(propMap));
				if (CollectionUtil.isNotEmpty(propMap.getValueMaps())) {
					for (ValueMapMeta valueMap : propMap.getValueMaps()) {
						errorInfo.addAll(validate(valueMap));
					}
				}
			}
		}
		errorInfo.addAll(validate(exchangeMeta.getSource()));
		errorInfo.addAll(validate(exchangeMeta.getTarget()));
		if (CollectionUtil.isNotEmpty(errorInfo)) {
			throw new BusinessException("数据交换配置有错{0}", JSON.toJSONString(errorInfo));
		}
	}

	@Override
	public void importRow(ExchangeConfig exchangeMeta, JSONObject entityJson) throws ClassNotFoundException, NoSuchMethodException,
			SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException {

		// The parameter type defaults to the entity class unless exchangeParameterName is set.
		// getMethod needs a public method taking exactly that one type, else it throws
		// NoSuchMethodException. invoke needs the entity to be an instance of that type, so a
		// separate parameter class must be a supertype of the target class.
		Class<?> entityClazz = Class.forName(exchangeMeta.getTarget().getName());
		String paramClassName = exchangeMeta.getTarget().getExchangeParameterName();
		Class<?> paramClazz = entityClazz;
		if(StringUtil.isNotBlank(paramClassName)) {
			paramClazz = Class.forName(paramClassName);
		}
		Class<?> exchangeClazz = Class.forName(exchangeMeta.getTarget().getExchangeClass());
		Method importMethod = exchangeClazz.getMethod(exchangeMeta.getTarget().getExchangeMethod(), paramClazz);
		Object entity = entityJson.toJavaObject(entityClazz);
		Object bean = SpringBeanHelper.getBean(exchangeClazz);
		// Exceptions thrown inside the target method arrive wrapped in InvocationTargetException,
		// which importSheet unwraps for its message.
		importMethod.invoke(bean, entity);
	}

	@Override
	public String importBook(InputStream fileStream) {

		String result = "";
		// 1.获取工作表数量
		XSSFWorkbook wb;
		try {
			// Opening the workbook before loading the configuration makes a bad upload fail first;
			// a stream that is not OOXML raises NotOfficeXmlFileException, mapped below.
			wb = new XSSFWorkbook(fileStream);
			int sheetCount = wb.getNumberOfSheets();
			if (sheetCount < 1) {
				throw new BusinessException("Excel导入文件中不存在工作表");
			}
			List<ExchangeConfig> exchangeMaps = getConfig();
			if(CollectionUtil.isEmpty(exchangeMaps)) {
				throw new BusinessException("系统配置中缺少可导入实体定义，请联系管理员");
			}
			for (int index = 0; index < sheetCount; index++) {
				XSSFSheet sheet = wb.getSheetAt(index);
				String sheetName = sheet.getSheetName();
				ExchangeConfig exchangeMeta = null;
				// The first config whose source name equals the sheet name wins; a sheet with no
				// match is reported as illegal instead of failing the whole book.
				for (ExchangeConfig cursor : exchangeMaps) {
					if (StringUtil.equals(cursor.getSource().getName(), sheetName)) {
						exchangeMeta = cursor;
						break;
					}
				}
				if (exchangeMeta != null) {
					logger.debug("从工作表[{}]导入数据到实体[{}]", sheetName, exchangeMeta.getTarget().getExchangeClass());
					String msg = importSheet(sheet, exchangeMeta, sheetName);
					// Reports are joined by newlines with none before the first, so two sheets
					// give "msgA\nmsgB".
					result += (result.length() == 0 ? "" : "\n") + msg;
				} else {
					logger.warn("工作表 [{}]被忽略，因为没有配置对应的实体映射", sheetName);
					String res = "工作表[" + sheetName + "]：非法";
					result += (result.length() == 0 ? "" : "\n") + res;
				}
			}
		} catch (IOException e) {
			throw new BusinessException("读取上传的Excel文件失败", e);
		} catch (NotOfficeXmlFileException e) {
			throw new BusinessException("上传的文件不是一个合法的Excel文件", e);
		}
		return result;
	}

	@Override
	public String importBook(MultipartFile file) throws IOException {
		return importBook(file.getInputStream());
	}

	@Override
	public String importSheet(XSSFSheet sheet, ExchangeConfig exchangeMeta, String sheetName) {
		List<PropertyMapMeta> propertyMapMetas = exchangeMeta.getPropertyMaps();
		// 1、初始化表头
		XSSFRow metaRow = sheet.getRow(0);
		// Row 0 is the header row; if it is absent the map is empty, so any required column throws
		// on the first data row.
		Map<String, Integer> excelColumn2IndexMap = initializeExcelColumn2IndexMap(metaRow);
		// Rows run up to the last one, so rows below an empty row are imported too.
		int rowCount = sheet.getLastRowNum() + 1, rowIndex = 1;
		String msg = "";
		// rowIndex is declared outside the try so the summary can tell where the loop stopped:
		// after a full run it equals rowCount, otherwise it is the failing row.
		try {
			for (; rowIndex < rowCount; rowIndex++) {
				// 2、解析数据行
				XSSFRow dataRow = sheet.getRow(rowIndex);
				// Physically absent rows are skipped, yet they still count in the rowCount - 1
				// total of the report.
				if (dataRow == null) {
					continue;
				}
				JSONObject entity = parseDataRow(propertyMapMetas, dataRow, excelColumn2IndexMap, sheetName);
				// 3、导入实体
				importRow(exchangeMeta, entity);
				if (logger.isTraceEnabled()) {
					logger.trace("导入行{}：{}", rowIndex, entity.toJSONString());
				}
			}
		}catch(InvocationTargetException ite) {
			// The target method's exception is wrapped, so the user sees the cause's message.
			msg = ite.getCause().getMessage();
			logger.warn(ExceptionUtil.getStackTrace(ite.getCause()));
		} catch (NoSuchMethodException nme) {
			msg = "方法不存在：" + nme.getMessage();
			logger.warn(ExceptionUtil.getStackTrace(nme));
		} catch (Exception e) {
			msg = e.getMessage();
			logger.warn(ExceptionUtil.getStackTrace(e));
		}
		// With lastRowNum 10, rowCount is 11 and the report shows 10 data rows. A failure at
		// rowIndex 4 reads as 3 succeeded, failing from row 4, where row numbers count data rows
		// from 1 below the header. An empty sheet has lastRowNum -1, so rowCount 0 gives "no
		// data".
		msg = "工作表[" + sheetName + (rowCount<=1 ? "]：无数据" : "]，共[" + (rowCount - 1) + "]行数据，" + (rowIndex==rowCount ? "全部成功"
				 : "成功[" + (rowIndex-1) + "]行，从第[" + rowIndex + "]行开始失败（" + msg + "）"));
		
		logger.info(msg);
		return msg;
	}

	@Override
	public JSONObject parseDataRow(List<PropertyMapMeta> propertyMapMetas, XSSFRow dataRow, Map<String, Integer> excelColumn2IndexMap,
			String sheetName) throws ParseException {

		// Keys are target names, so two property maps sharing a target name keep only the last
		// value.
		JSONObject entityJson = new JSONObject();
		for (PropertyMapMeta propMap : propertyMapMetas) {
			entityJson.put(propMap.getTargetName(), getExcelValue(propMap, dataRow, excelColumn2IndexMap, sheetName));
		}
		return entityJson;
	}

	@Override
	public Object getExcelValue(PropertyMapMeta propMap, XSSFRow dataRow, Map<String, Integer> excelColumn2IndexMap, String sheetName)
			throws ParseException {
		// -1 means an optional column is absent; an absent required column has already thrown.
		int columnIndex = getExcelColumnIndexByEntityFieldName(excelColumn2IndexMap, propMap, sheetName);
		if (columnIndex < 0) {
			logger.warn("未在Excel中找到实体属性[{}]对应的列。", propMap.getTargetName());
			return null;
		}
		XSSFCell cell = dataRow.getCell(columnIndex);
		Object value = null;

		if (cell != null) {
			CellType cellType = cell.getCellType();
			if (cellType != CellType.BLANK) {
				// A value map takes precedence over the declared type and returns at once, so an
				// unmatched label yields null without the required check below.
				if (CollectionUtil.isNotEmpty(propMap.getValueMaps())) {
					return getSwapedValue(propMap.getValueMaps(), cell);
				}
				// Every property map needs a type, since switching on a null String throws
				// NullPointerException.
				switch (propMap.getType()) {
					case "java.util.Date":
						if (cellType == CellType.NUMERIC) {
							value = cell.getDateCellValue();
						} else if (cellType == CellType.FORMULA) {
							// For a formula cell POI reads the cached numeric result as a date.
							value = cell.getDateCellValue();
						} else if (cellType == CellType.STRING) {
							// 文本转日期
							String dateString = cell.getStringCellValue();
							// A new formatter per cell keeps the non-thread-safe SimpleDateFormat
							// unshared; unparsable text throws ParseException, which ends the
							// sheet's import at this row.
							SimpleDateFormat sdf = new SimpleDateFormat(propMap.getDateFormat() == null ? DEFAULT_DATE_FORMAT : propMap.getDateFormat());
							value = sdf.parse(dateString);
						}
						break;
					case "java.lang.Integer":
						// The numeric value is truncated toward zero, so 3.9 becomes 3; POI throws
						// IllegalStateException for a text cell here.
						value = (int) cell.getNumericCellValue();
						break;
					case "java.lang.String":
						if (cellType == CellType.BOOLEAN) {
							value = String.valueOf(cell.getBooleanCellValue());
						} else if (cellType == CellType.STRING) {
							value = cell.getStringCellValue();
						} else if (cellType == CellType.NUMERIC) {
							// Prints the number as Excel shows it, so 12.0 becomes "12" rather
							// than "12.0".
							value = NumberToTextConverter.toText(cell.getNumericCellValue());
						} else if (cellType == CellType.FORMULA) {
							// For formulas getRealValue returns the formula text itself, not its
							// computed result.
							value = getRealValue(cell);
						}
						break;
					case "java.lang.Boolean":
						if (cellType == CellType.BOOLEAN) {
							value = cell.getBooleanCellValue();
						} else if (cellType == CellType.STRING) {
							// Only "true" after trimming and lowercasing counts, so " TRUE " gives
							// true and "yes" gives false.
							value = StringUtils.equals("true", cell.getStringCellValue().trim().toLowerCase());
						} else if (cellType == CellType.NUMERIC) {
							// Any non-zero number is true, for example 0.5.
							value = cell.getNumericCellValue() != 0;
						}
						break;
					default:
						value = getRealValue(cell);
				}
			}
		} else {
			logger.trace("Excel的第[{}]行,第[{}]列数据为空。", dataRow.getRowNum() + 1, columnIndex + 1);
		}
		// Applies to missing cells, blank cells and unconverted types alike; the error reports
		// 1-based row and column numbers.
		if (value == null && propMap.getRequired()) {
			throw new BusinessException("未找到实体必要属性[{0}]对应的值，无法导入,数据位于excel表中的第[{1}]行[{2}]列。", propMap.getTargetName(), dataRow.getRowNum() + 1,
					columnIndex + 1);
		}
		return value;
	}

	@Override
	public Object getRealValue(XSSFCell cell) {
		Object value = null;
		CellType cellType = cell.getCellType();
		// Blank, error and any other cell types fall to the default and return null.
		switch (cellType) {
			case STRING:
				value = cell.getStringCellValue();
				break;
			case NUMERIC:
				value = cell.getNumericCellValue();
				break;
			case BOOLEAN:
				value = cell.getBooleanCellValue();
				break;
			case FORMULA:
				value = cell.getCellFormula();
				break;
			default:
		}
		return value;
	}

	/**
	 * Returns the value of the first entry whose label equals the cell's formatted text exactly,
	 * or null when none matches.
	 */
	Object getSwapedValue(List<ValueMapMeta> swapMaps, XSSFCell cell) {
		Object value = null;
		// Numbers and booleans are matched by their shown text, e.g. 1 as "1".
		DataFormatter formatter = new DataFormatter();
		// Formula cells are formatted from their cached result instead of being re-evaluated or
		// shown as formula text.
		formatter.setUseCachedValuesForFormulaCells(true);
		String strValue = formatter.formatCellValue(cell);
		for (ValueMapMeta meta : swapMaps) {
			if (StringUtils.equals(meta.getLabel(), strValue)) {
				value = meta.getValue();
				break;
			}
		}
		return value;
	}

	Map<String, Integer> initializeExcelColumn2IndexMap(XSSFRow metaRow) {
		Map<String, Integer> excelColumn2IndexMap = new HashMap<>();
		if (metaRow != null) {
			// Headers are read as shown, empty ones skipped; the first header with a given name keeps
			// its index only until a later duplicate overwrites it.
			DataFormatter formatter = new DataFormatter();
			formatter.setUseCachedValuesForFormulaCells(true);
			// getLastCellNum is one past the last cell index and -1 for a row with no cells, so
			// the loop covers every column or none.
			for (int columnIndex = 0; columnIndex < metaRow.getLastCellNum(); columnIndex++) {
				String header = formatter.formatCellValue(metaRow.getCell(columnIndex));
				if (StringUtil.isNotBlank(header)) {
					excelColumn2IndexMap.put(header, columnIndex);
				}
			}
		}
		return excelColumn2IndexMap;
	}

	int getExcelColumnIndexByEntityFieldName(Map<String, Integer> excelColumn2IndexMap, PropertyMapMeta propertyMapMeta, String sheetName) {
		// A column matches only when its header text equals sourceName exactly.
		Integer storedValue = excelColumn2IndexMap.get(propertyMapMeta.getSourceName());
		if (storedValue == null && propertyMapMeta.getRequired()) {
			throw new BusinessException("无法在导入数据表的sheet页[{0}]中找到[{1}]列数据。", sheetName, propertyMapMeta.getSourceName());
		}
		return storedValue == null ? -1 : storedValue;
	}

	<T> void checkValidation(T bean) {

		List<String> errorMessages = validate(bean);
		if (CollectionUtil.isNotEmpty(errorMessages)) {
			throw new BusinessException("对象属性检查不通过[{0}]", JSON.toJSONString(errorMessages));
		}
	}

	public <T> boolean isValid(T bean) {

		return CollectionUtil.isEmpty(validate(bean));
	}

	/**
	 * A new ValidatorFactory is built on each call, and each violation message is both logged at
	 * error level and returned; an empty list means the bean passed.
	 */
	public static <T> List<String> validate(T bean) {
		List<String> message = new ArrayList<>();
		ValidatorFactory vf = Validation.buildDefaultValidatorFactory();
		Validator validator = vf.getValidator();

		Set<ConstraintViolation<T>> set = validator.validate(bean);
		for (ConstraintViolation<T> constraintViolation : set) {
			message.add(constraintViolation.getMessage());
			logger.error("值检查失败，原因是[{}]。", constraintViolation.getMessage());
		}
		return message;
	}

	@Override
	public void downloadTemplate(HttpServletResponse resp) throws IOException {
		
		ClassPathResource res = new ClassPathResource(EXCEL_IMPORT_TEMPLATE_NAME);
		try(InputStream in = res.getInputStream();
				OutputStream out = resp.getOutputStream();){
			// Headers are set before copying starts the body; the template name is URL-encoded in
			// UTF-8 so its non-ASCII characters survive the header.
			resp.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(EXCEL_IMPORT_TEMPLATE_NAME, "UTF-8"));
			resp.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			FileUtil.copy(in,out);
			out.flush();
		}
	}

}
