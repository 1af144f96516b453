/*
 * Exposes two HTTP endpoints under /exchange that hand all work to the injected import service: a
 * GET passes the servlet response so the service can produce the template download, and a POST
 * passes an uploaded multipart file to the service and wraps its result through the inherited
 * success method.
 */
package com.melnelor.dasc.exchange.restapi;

import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dasc.exchange.api.ExcelImportSvc;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 数据处理
 */
@RestController
@Api(tags = "数据交换接口")
public class ExchangeController extends BaseController {
    /**
     * Injected by Spring; it is the controller's only state, and both endpoints share it.
     */
    @Autowired
    ExcelImportSvc excelImportSvc;

    @ApiOperation("数据导入功能模板下载")
    @RequestMapping(value = "/exchange/downloadExcelTemplate", method = RequestMethod.GET)
    public void downloadTemplate(HttpServletResponse resp) throws IOException {
        // Nothing is returned, so the download can only come from what the service writes into
        // resp.
        excelImportSvc.downloadTemplate(resp);
    }

    @ApiOperation("数据导入功能的导入执行方法")
    @RequestMapping(value = "/exchange/importExcelData", method = RequestMethod.POST)
    public String importExcelData(@RequestParam("file") MultipartFile file) throws IOException {
        // The upload must be a part named "file"; if it is missing, Spring rejects the request
        // before this runs.
        return success(excelImportSvc.importBook(file));
    }


}
