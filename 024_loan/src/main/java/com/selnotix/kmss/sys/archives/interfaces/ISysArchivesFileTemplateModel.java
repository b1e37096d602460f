package com.selnotix.kmss.sys.archives.interfaces;

public interface ISysArchivesFileTemplateModel {
}
