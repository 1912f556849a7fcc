/*
 * Serializable record for one GridViewUri cell: product, size and rank codes and names, remaining
 * stock zan, shipped quantity uri, and tyu, ritu, iri and stan behind getters and setters.
 * GridViewUri.reload passes zan and uri to the constructor, then sets tyu, iri and stan. Being
 * Serializable lets the item ride in the Intent that opens ListViewUri.
 */
package jp.co.dradetec.ycntab;

import java.io.Serializable;

public class ItemUri implements Serializable {

	private String m_cdhin;
	private String m_nmhin;
	private String m_cdsize;
	private String m_nmsize;
	private String m_cdrnk;
	private String m_nmrnk;
	/**
	 * Computed by GridViewUri.reload as the stock total minus suurij and suuriz plus susirz, so it
	 * can be negative.
	 */
	private double m_zan;
	/**
	 * A nonzero value switches the cell to the gridview_org_bk background.
	 */
	private double m_uri;
	private double m_tyu;
	private double m_ritu;
	private String m_iri;
	private	double 	m_stan;

	public ItemUri(String cdhin,String nmhin,String cdsize,String nmsize,String cdrnk,String nmrnk,double zan,double uri) {

		m_cdhin = cdhin;
		m_nmhin = nmhin;
		m_cdsize = cdsize;
		m_nmsize = nmsize;
		m_cdrnk = cdrnk;
		m_nmrnk = nmrnk;
		m_zan = zan;
		m_uri = uri;

	}
	//--------------------------------------------------------------------
	public String GetCdHin(){
		return m_cdhin;
	}
	public void SetCdHin(String cdhin){
		m_cdhin = cdhin;
	}
	public String GetNmHin(){
		return m_nmhin;
	}
	public void SetNmHin(String nmhin){
		m_nmhin = nmhin;
	}
	public String GetCdSize(){
		return m_cdsize;
	}
	public void SetCdSize(String cdsize) {
		m_cdsize = cdsize;
	}
	public String GetNmSize(){
		return m_nmsize;
	}
	public void SetNmSize(String nmsize){
		m_nmsize = nmsize;
	}
	public String GetCdRnk(){
		return m_cdrnk;
	}
	public void SetCdRnk(String cdrnk){
		m_cdrnk = cdrnk;
	}
	public String GetNmRnk(){
		return m_nmrnk;
	}
	public void SetNmRnk(String nmrnk){
		m_nmrnk = nmrnk;
	}
	public double GetZan(){
		return m_zan;
	}
	public void SetZan(double zan){
		m_zan = zan;
	}
	public double GetUri(){
		return m_uri;
	}
	public void SetUri(double uri){
		m_uri = uri;
	}
	public double GetTyu(){
		return m_tyu;
	}
	public void SetTyu(double tyu){
		m_tyu = tyu;
	}
	public double GetRitu(){
		return m_ritu;
	}
	public void SetRitu(double ritu){
		m_ritu = ritu;
	}
	public String GetIri(){
		return m_iri;
	}
	public void SetIri(String iri){
		m_iri = iri;
	}
	public double GetStan() {
		return m_stan;
	}

	public void SetStan(double stan) {
		this.m_stan = stan;
	}

}
