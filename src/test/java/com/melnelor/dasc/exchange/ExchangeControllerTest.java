/*
 * Drives the exchange endpoints over HTTP on a random port and checks the replies and the data
 * sets that reach DatasetSvc. sheet and row build workbooks in memory, and upload posts them as a
 * multipart file. Because datasetSvc is a shared bean, its list keeps entries from earlier
 * uploads.
 */
package com.melnelor.dasc.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.dataset.Dataset;
import com.melnelor.dasc.dataset.DatasetSvc;
import com.melnelor.dasc.exchange.api.ExcelImportSvc;
import com.melnelor.dasc.exchange.impl.ExcelImportSvcImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Both endpoints, through the started service and the shipped config.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExchangeControllerTest {

	/**
	 * These are written as row 0 of each sheet built here, so the value at index c of a row()
	 * lands under HEADERS[c].
	 */
	static final String[] HEADERS = { "名称", "记录数", "大小", "创建日期", "是否公开", "类型" };

	@Autowired
	TestRestTemplate rest;

	@Autowired
	ExcelImportSvc excelImportSvc;

	@Autowired
	DatasetSvc datasetSvc;

	@Test
	void downloadsTheTemplateWithTheConfiguredHeaders() throws Exception {
		ResponseEntity<byte[]> resp = rest.getForEntity("/exchange/downloadExcelTemplate", byte[].class);
		assertEquals(200, resp.getStatusCodeValue());
		assertEquals("attachment;filename=" + URLEncoder.encode("数据导入模版.xlsx", "UTF-8"), resp.getHeaders().getFirst("Content-Disposition"));
		assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", resp.getHeaders().getContentType().toString());
		List<String> headers = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(resp.getBody()))) {
			// Collects every header cell of row 0 in order, so the order must match the
			// sourceNames of the first config entry.
			wb.getSheet("数据集").getRow(0).forEach(cell -> headers.add(cell.getStringCellValue()));
		}
		List<PropertyMapMeta> maps = excelImportSvc.getConfig().get(0).getPropertyMaps();
		assertEquals(maps.stream().map(PropertyMapMeta::getSourceName).collect(Collectors.toList()), headers);
	}

	@Test
	void importsEachSheetIntoTheConfiguredBean() throws Exception {
		// Other tests also import into this singleton, so the list is emptied before the count of
		// 3 below is checked.
		datasetSvc.getDatasets().clear();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		Date created = format.parse("2020/01/15");
		XSSFWorkbook wb = new XSSFWorkbook();
		// An empty row between data rows, a number in a value-mapped cell, and a numeric header after an empty one.
		sheet(wb, "数据集", row("甲", 3.9, 1.5, created, true, "结构化"), null, row("乙", 7, 2, "2020/01/31", "TRUE ", "非结构化"), row("丙", 1, 1, null, false, 1))
				.getRow(0).createCell(7).setCellValue(2024);
		// This sheet has headers and no rows, and the reply is expected to mark it 非法 while 数据集
		// still imports.
		sheet(wb, "其他");
		JSONObject reply = JSON.parseObject(upload(wb).getBody());
		assertEquals(true, reply.get("success"));
		// Data rows sit at sheet rows 1, 3 and 4, and the null row leaves row 2 absent. The reply
		// still counts 4 rows, but only 3 data sets arrive.
		assertEquals("工作表[数据集]，共[4]行数据，全部成功\n工作表[其他]：非法", reply.getString("data"));

		List<Dataset> datasets = datasetSvc.getDatasets();
		assertEquals(3, datasets.size());
		Dataset first = datasets.get(0), second = datasets.get(1), third = datasets.get(2);
		assertEquals("甲", first.getName());
		// A record count of 3.9 is expected as 3, so the conversion truncates rather than rounds.
		assertEquals(3, first.getRecordCount());
		assertEquals(1.5, first.getSize());
		assertEquals(created, first.getCreateDate());
		// A text date cell must yield the same date that yyyy/MM/dd parsing gives.
		assertEquals(format.parse("2020/01/31"), second.getCreateDate());
		assertEquals(true, first.getShared());
		// "TRUE " in upper case with a trailing space must still become true.
		assertEquals(true, second.getShared());
		assertEquals(1, first.getCategory());
		assertEquals(2, second.getCategory());
		// A numeric 1 in a value-mapped cell matches no label and leaves the property null, while
		// the labels give 1 and 2.
		assertEquals(null, third.getCategory());
	}

	@Test
	void reportsFailedRowsEmptySheetsAndFilesThatAreNoWorkbook() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		sheet(wb, "数据集", row("甲"), row(null, 5));
		// The second data row has no name. The reply counts 1 success and reports failure from row
		// [2], naming the missing required property.
		assertTrue(data(upload(wb)).startsWith("工作表[数据集]，共[2]行数据，成功[1]行，从第[2]行开始失败（未找到实体必要属性[name]"));

		wb = new XSSFWorkbook();
		sheet(wb, "数据集");
		// A sheet with only headers reports 无数据 and no row count.
		assertEquals("工作表[数据集]：无数据", data(upload(wb)));

		// Plain text uploaded under an .xlsx name must fail with status 500 and the not-an-Excel
		// message in the body.
		ResponseEntity<String> notABook = upload("名称,记录数".getBytes("UTF-8"));
		assertEquals(500, notABook.getStatusCodeValue());
		assertTrue(notABook.getBody().contains("上传的文件不是一个合法的Excel文件"));
	}

	@Test
	void rejectsBrokenConfig() throws Exception {
		// This config has a blank source name, a whitespace exchangeClass, an empty type and a
		// value map without a label. One message must name all four, including the label nested in
		// valueMaps.
		ExchangeConfig blank = JSON.parseObject("{\"source\":{\"name\":\"\"},\"target\":{\"name\":\"x\",\"exchangeClass\":\" \",\"exchangeMethod\":\"m\"},"
				+ "\"propertyMaps\":[{\"sourceName\":\"名称\",\"targetName\":\"name\",\"type\":\"\",\"valueMaps\":[{\"value\":1}]}]}", ExchangeConfig.class);
		String message = assertThrows(BusinessException.class, () -> ExcelImportSvcImpl.validateConfig(blank)).getMessage();
		assertTrue(message.startsWith("数据交换配置有错"));
		for (String field : new String[] { "[source.name]", "[target.exchangeClass]", "[type]", "[label]" }) {
			assertTrue(message.contains(field), message);
		}

		ExchangeConfig config = excelImportSvc.getConfig().get(0);
		config.getTarget().setExchangeMethod("removeDataset");
		// importSheet is called directly with a method DatasetSvc lacks, and the failure comes
		// back in the returned text naming class and method.
		String msg = excelImportSvc.importSheet(sheet(new XSSFWorkbook(), "数据集", row("甲")), config, "数据集");
		assertTrue(msg.contains("方法不存在：com.melnelor.dasc.dataset.DatasetSvc.removeDataset"), msg);
	}

	static Object[] row(Object... cells) {
		return cells;
	}

	/**
	 * A sheet with the template's headers in row 0 and the given rows below; null leaves a cell or row out.
	 */
	static XSSFSheet sheet(XSSFWorkbook wb, String name, Object[]... rows) {
		XSSFSheet sheet = wb.createSheet(name);
		// r runs through rows.length inclusive because row 0 holds HEADERS and sheet row r takes
		// rows[r - 1].
		for (int r = 0; r <= rows.length; r++) {
			Object[] cells = r == 0 ? HEADERS : rows[r - 1];
			// A null row creates no sheet row, which leaves a gap between data rows.
			if (cells == null) {
				continue;
			}
			XSSFRow row = sheet.createRow(r);
			for (int c = 0; c < cells.length; c++) {
				Object value = cells[c];
				if (value instanceof String text) {
					row.createCell(c).setCellValue(text);
				} else if (value instanceof Number number) {
					// Every number becomes a double cell, so 7 is stored as 7.0. Null and other
					// value types create no cell.
					row.createCell(c).setCellValue(number.doubleValue());
				} else if (value instanceof Date date) {
					row.createCell(c).setCellValue(date);
				} else if (value instanceof Boolean bool) {
					row.createCell(c).setCellValue(bool);
				}
			}
		}
		return sheet;
	}

	ResponseEntity<String> upload(XSSFWorkbook wb) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// The workbook is serialised to bytes first so that the same path also serves the
		// non-workbook upload.
		return upload(out.toByteArray());
	}

	ResponseEntity<String> upload(byte[] bytes) {
		LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		// The override gives the part a file name, which the multipart writer needs in order to
		// send the bytes as a file rather than a plain field.
		body.add("file", new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return "数据.xlsx";
			}
		});
		return rest.postForEntity("/exchange/importExcelData", body, String.class);
	}

	String data(ResponseEntity<String> reply) {
		// Reads the data field of the reply that BaseController.success builds.
		return JSON.parseObject(reply.getBody()).getString("data");
	}
}
