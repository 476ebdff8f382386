/*
 * Plain holder of an item's id, file name, URLs and upload date.
 */
package br.com.mivivex.core.domain.model;

public class ApiModelPublicidade {
    public String id, fileName, url, urlMiniatura, dataUpload;
}
