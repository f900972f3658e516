/*
 * Submits PAYENT payment instructions with the row details compressed. Each rd element is built
 * detached and serialized as plain text; the rows are joined, encoded in the context charset, then
 * zipped and Base64-encoded by ZipUtils into a single zip child of in. The header fields, sign
 * time, booking rule, amounts and references follow the uncompressed variant's rules, and match
 * sends only non-individual "pay" items here while the zip interface is on. The batch must be
 * non-empty, because the first payment supplies the batch sequence id and the merge flag.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.companynew;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 工行支付接口（明细压缩报文）
 */

public class CompanyNewPayImpl extends AbstractPayImpl implements IPay {
    /**
     * Used to log the joined row text before it is compressed.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CompanyNewPayImpl.class);
	/**
	 * 交易码
	 */
	private static final String transCode = "PAYENT";
	
	/**
	 * 支付接口
	 * 
	 * @param request
	 *            付款请求数据对象
	 * @return 支付结果
	 */
	@Override
	public EBBankPayResponse pay(BankPayRequest request) {
		// Delegates to the inherited doBiz, which relies on pack and parse below.
		return doBiz(request);
	}

	/**
	 * @return 组包时单包笔数
	 */
	@Override
	public int getBatchSize() {
		// Fixed at 1000 rows per message; unlike the uncompressed variant, no configured batch
		// size is read.
		return 1000;
	}

	@Override
	public Class<? extends IQueryPay> defaultQueryClass() {
		return CompanyNewQueryPayImpl.class;
	}

	/**
	 * @return 开发者
	 */
	@Override
	public String getDeveloper() {
		return "";
	}

	/**
	 * @return 交易码
	 */
	@Override
	public String getBizCode() {
		return transCode;
	}

	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory);
		// Base connection settings are applied first, and the form-urlencoded content type is
		// added on top of them.
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("《支付指令提交.xls》和《支付指令查询.xls》分别对应交易码PAYENT和QPAYENT。",
				"CompanyNewPayImpl_0", "ebg-aqap-banks-icbc-cmp");
	}

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		// Complements the uncompressed variant's "pay" rule: this class takes those items only
		// with the zip interface on and never for individual payees, and capital-allocation items
		// never match here.
		return (("pay".equalsIgnoreCase(paymentInfo.getSubBizType())
				&& BankBusinessConfig.isUseZipInterface()) && !paymentInfo.getIndividual());
	}

	@Override
	public String pack(BankPayRequest request) {

		List<PaymentInfo> paymentInfos = request.getPaymentInfos();

		BigDecimal totalAmt = new BigDecimal("0.00");
		// get(0) throws on an empty list; the first item's batch sequence id names the whole
		// message.
		Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(), paymentInfos.get(0).getBankBatchSeqId());
		Element eb = root.getChild("eb");
		Element in = JDomUtils.addChild(eb, "in");
		JDomUtils.addChild(in, "OnlBatF", "1");// 是否联机组包：0 先组包后验证;
												// 1 先验证后组包（目前只支持1，操作系统为AIX)
		if (paymentInfos.get(0).getMerge()) {
			// Only the first payment's merge flag is read; merged sends 2, otherwise 0, and the
			// same flag picks Ref and flag ids below.
			JDomUtils.addChild(in, "SettleMode", "2");// 支付指令的指令方式
		} else {
			JDomUtils.addChild(in, "SettleMode", "0");// 支付指令的指令方式
		}
		JDomUtils.addChild(in, "TotalNum", "" + paymentInfos.size());// 总交易笔数
		// Left empty for now and filled with the cents sum after the loop, which keeps TotalAmt
		// ahead of SignTime in element order.
		JDomUtils.addChild(in, "TotalAmt", "");
		EBContext context = EBContext.getContext();
		String encoding = context.getCharsetName();
		IParameter parameter = context.getParameter();
		String signDate4Test = parameter.getBankParameter("signDate4Test");// 用于测试
		// An empty signDate4Test means production. Any value puts the message in test mode:
		// SignTime then uses that text plus the current HHmmssSSS, and no row is booked.
		boolean isProduct = StrUtil.isEmpty(signDate4Test);
		if (isProduct) {
			JDomUtils.addChild(in, "SignTime",
					LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
		} else {
			JDomUtils.addChild(in, "SignTime",
					signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));// 签名日期:YYYYMMDD;签名时间:HHMMSSsss
		}
		JDomUtils.addChild(in, "ReqReserved1", "");// 请求方保留域1
		JDomUtils.addChild(in, "ReqReserved2", "");// 请求方保留域2

		// Collects every serialized rd; the rows are never attached to in and travel only inside
		// the zip payload.
		StringBuilder rdStr = new StringBuilder();
		for (int i = 0; i < paymentInfos.size(); i++) {
			PaymentInfo info = paymentInfos.get(i);// 1个支付指令
			totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());

			// Detached element, built only to be turned into text at the end of this iteration.
			Element rd = new Element("rd");
			JDomUtils.addChild(rd, "iSeqno", info.getBankSerialNo());// 序号
			JDomUtils.addChild(rd, "ReimburseNo", "");// 报销单号
			JDomUtils.addChild(rd, "ReimburseNum", "");// 报销单内业务量
			// 付款日期（入账日期）(YYYYMMDD)
			if (isProduct && null != info.getBookingTime()
					&& info.getBookingTime().toLocalDate().isAfter(LocalDate.now())) {
				// Sent only in production when the booking date is strictly after today, and the
				// payment is then flagged as booked; all other cases send an empty StartDate.
				JDomUtils.addChild(rd, "StartDate",
						info.getBookingTime().format(DateTimeFormatter.BASIC_ISO_DATE));
				PaymentUtil.setBookPayFlag(info);
			} else {
				JDomUtils.addChild(rd, "StartDate", "");
			}
			JDomUtils.addChild(rd, "StartTime", "");// 付款时间（入账时间）(HHMM)
			JDomUtils.addChild(rd, "PayType", info.getUrgent() ? "1" : "2");// 发送方付款方式
			// 1：加急
			// 2：普通
			JDomUtils.addChild(rd, "PayAccNo", info.getAccNo());// 付款方账/卡号
			JDomUtils.addChild(rd, "PayAccNameCN", info.getAccName());// 付款人中文户名
			JDomUtils.addChild(rd, "PayAccNameEN", "");// 付款人英文户名
			JDomUtils.addChild(rd, "RecAccNo", info.getIncomeAccNo());// 收款方账/卡号
			JDomUtils.addChild(rd, "RecAccNameCN", info.getIncomeAccName());// 收款人中文户名
			JDomUtils.addChild(rd, "RecAccNameEN", "");// 收款人英文户名
			// Other-bank payees, and same-bank accounts that isInner2Outer flags, get 2; all other
			// payees get 1.
			if (!info.getSameBank()) {// 跨行
				JDomUtils.addChild(rd, "SysIOFlg", "2");// 跨行
			} else if (CommonUtils.isInner2Outer(info.getIncomeAccNo())) {
				JDomUtils.addChild(rd, "SysIOFlg", "2");// 跨行
			} else {
				JDomUtils.addChild(rd, "SysIOFlg", "1");// 内部
			}
			JDomUtils.addChild(rd, "IsSameCity", "");// 同城标识
			JDomUtils.addChild(rd, "Prop", info.getIndividual() ? "1" : "0");// 1:对私 0:对公
			JDomUtils.addChild(rd, "RecICBCCode", "");// 预留
			// 检验收款开户行地址不能超过40个汉字字符串
			JDomUtils.addChild(rd, "RecCityName",
					CommonUtils.substringChinese(StrUtil.trim(info.getIncomeBankAddress()), 40));// 收款开户行地址
			JDomUtils.addChild(rd, "RecBankNo", info.getIncomeCnaps());// 收款开户行行号
			JDomUtils.addChild(rd, "RecBankName", info.getIncomeBankName());// 收款开户行名称

			JDomUtils.addChild(rd, "CurrType", info.getCurrency());// 币种
			// Cents, e.g. 12.34 yuan becomes 1234.
			JDomUtils.addChild(rd, "PayAmt", PackerUtils.convertYuan2CentStr(info.getAmount()));// 分PayAmt单位=分
			JDomUtils.addChild(rd, "UseCode", "");
			String exp = info.getExplanation();

			// 超过10个字时截取前10个字
			if (exp != null && exp.length() > 10) {
				// A purpose longer than 10 chars keeps only its first 10; null passes through
				// unchanged.
				exp = exp.substring(0, 10);
			}
			JDomUtils.addChild(rd, "UseCN", exp);// 用途说明或附言（可以不填）
			JDomUtils.addChild(rd, "EnSummary", "");
			CommonUtils.setPostScriptValue(rd, paymentInfos.get(i));
			CommonUtils.setSummaryValue(rd, info);
			// Merged batches share a Ref from the batch sequence id; otherwise each row's own
			// detail sequence id is used, and flag ids follow the same choice.
			if (paymentInfos.get(0).getMerge()) {
				JDomUtils.addChild(rd, "Ref",
						ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankBatchSeqId()));// 业务参考号(黄皮书)
			} else {
				JDomUtils.addChild(rd, "Ref",
						ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankDetailSeqId()));// 业务参考号(黄皮书)
			}
			// 或者ref(交割单)
			if (paymentInfos.get(0).getMerge()) {
				PaymentUtil.setKdFlagIDByBankBatchSeqID(paymentInfos.get(i));
			} else {
				PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos.get(i));
			}
			JDomUtils.addChild(rd, "Oref", "");// 原交易的查询索引号
			JDomUtils.addChild(rd, "ERPSqn", info.getBankDetailSeqID());// ERPSqn
			JDomUtils.addChild(rd, "BusCode", "");// 预留
			JDomUtils.addChild(rd, "ERPcheckno", "");// ERP 系统经办流水号
			JDomUtils.addChild(rd, "CrvouhType", "");// 记账凭证类型
			JDomUtils.addChild(rd, "CrvouhName", "");// 记账凭证名称
			JDomUtils.addChild(rd, "CrvouhNo", "");// 记账凭证号码
			// Fields beyond the uncompressed layout; MCardNo and MCardName carry the payment's
			// proxy account number and name.
			JDomUtils.addChild(rd, "BankType", "102");
			JDomUtils.addChild(rd, "FileNames", "");
			JDomUtils.addChild(rd, "Indexs", "");
			JDomUtils.addChild(rd, "PaySubNo", "");
			JDomUtils.addChild(rd, "RecSubNo", "");
			JDomUtils.addChild(rd, "MCardNo", info.getProxyAccNo());
			JDomUtils.addChild(rd, "MCardName", info.getProxyAccName());
			// Rows are appended in payment order with no separator between them.
			rdStr.append(JDomUtils.element2StringPlain(rd, encoding));
		}
		try {
			String message = rdStr.toString();
            logger.info("压缩前的付款报文为：" + message);
			// The bytes use the same charset the rows were serialized with; the result becomes the
			// zip element, appended after ReqReserved2.
			String zipStr = ZipUtils.zipandBase64(message.getBytes(encoding));
			JDomUtils.addChild(in, "zip", zipStr);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset is rethrown as a service exception naming it, and a
			// compression failure likewise, so no message is returned without its zip payload.
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的字符集 ： %s。", "CompanyNewPayImpl_3", "ebg-aqap-banks-icbc-cmp"), encoding), e);
		} catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("压缩出现异常", "CompanyNewPayImpl_2", "ebg-aqap-banks-icbc-cmp"), e);
		}
		// Cents sum of all rows, e.g. 10.00 and 2.50 give 1250.
		in.getChild("TotalAmt").setText(PackerUtils.convertYuan2CentStr(totalAmt));
		String reqstMsg = JDomUtils.root2String(root, encoding);
		String msgSigned = ICBC_CMP_Packer.sign(reqstMsg, request.getPaymentInfos());
		return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, transCode, "0.0.1.0",
				1, paymentInfos.get(0).getBankBatchSeqId());
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
		// The reply goes to parsePayNew rather than parsePay; the response wraps the same
		// PaymentInfo objects that were passed to it.
		ICBC_CMP_PayParser.parsePayNew(request.getPaymentInfos(), responseStr);
		return new EBBankPayResponse(request.getPaymentInfos());
	}
}
